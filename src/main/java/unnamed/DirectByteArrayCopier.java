/*
 * Keeps bytes in an off-heap direct ByteBuffer, loading them from an array and copying them back
 * out; loadBytes must run before toByteArray, or buffer is still null.
 */
package unnamed;

import java.nio.ByteBuffer;

import net.runelite.rs.api.RSDirectByteArrayCopier;

public class DirectByteArrayCopier extends ByteArrayCopierBase implements RSDirectByteArrayCopier {

	ByteBuffer buffer;

	@Override
	public byte[] toByteArray() {
		byte[] bytes = new byte[buffer.capacity()];
		// This rewinds because put leaves the position at the end; get then fills the whole
		// capacity-sized array.
		buffer.position(0);
		buffer.get(bytes);
		return bytes;
	}

	@Override
	public void loadBytes(byte[] bytes) {
		buffer = ByteBuffer.allocateDirect(bytes.length);
		buffer.position(0);
		buffer.put(bytes);

	}
}
