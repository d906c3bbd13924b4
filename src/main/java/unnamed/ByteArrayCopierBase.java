/*
 * Contract for exporting contents as a byte array and reloading them from one.
 */
package unnamed;

import net.runelite.rs.api.RSAbstractByteArrayCopier;

public abstract class ByteArrayCopierBase implements RSAbstractByteArrayCopier {

	public abstract byte[] toByteArray();
	public abstract void loadBytes(byte[] bytes);
}
