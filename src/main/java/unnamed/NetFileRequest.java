/*
 * One queued file request: receiving Archive, expected CRC, extra body bytes.
 */
package unnamed;

import net.runelite.rs.api.RSNetFileRequest;

public class NetFileRequest extends DualNode implements RSNetFileRequest {
    public Archive owner;
    public int crc;
    public byte flags;
}
