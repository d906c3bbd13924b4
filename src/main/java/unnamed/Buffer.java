/*
 * A byte array with one cursor, offset, shared by reads and writes, so mixing them moves the same
 * position. Each method advances offset by the bytes it handles, and multi-byte values go most
 * significant byte first. Reads mask with 0xff so bytes come back unsigned, except readSignedByte.
 */
package unnamed;

/**
 * Big-endian reads and writes over data at offset, the one read/write position.
 */
public class Buffer {
    public byte[] data;
    public int offset;

    public Buffer(byte[] data) {
        this.data = data;
    }

    public Buffer(int size) {
        this.data = new byte[size];
    }

    public int readUnsignedByte() {
        return data[offset++] & 0xff;
    }

    public byte readSignedByte() {
        return data[offset++];
    }

    public int readUnsignedShort() {
        // Offset moves first and the two bytes behind it are read: 0x12 0x34 gives 0x1234.
        offset += 2;
        return (data[offset - 2] & 0xff) << 8 | data[offset - 1] & 0xff;
    }

    public int readInt() {
        offset += 4;
        return (data[offset - 4] & 0xff) << 24 | (data[offset - 3] & 0xff) << 16 | (data[offset - 2] & 0xff) << 8
                | data[offset - 1] & 0xff;
    }

    public float readFloat() {
        // Reinterprets the four bytes' bits as an IEEE 754 float.
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Three bytes, such as a sprite palette's 24-bit RGB value.
     */
    public int readMedium() {
        offset += 3;
        return (data[offset - 3] & 0xff) << 16 | (data[offset - 2] & 0xff) << 8 | data[offset - 1] & 0xff;
    }

    /**
     * One byte for values below 128, otherwise two bytes with the top bit set.
     */
    public int readUnsignedSmart() {
        int peek = data[offset] & 0xff;
        // Peeks without advancing: 0x7f reads one byte as 127, while 0x85 0x10 reads two as 0x8510
        // - 0x8000 = 1296.
        return peek < 128 ? readUnsignedByte() : readUnsignedShort() - 0x8000;
    }

    public void writeByte(int value) {
        data[offset++] = (byte) value;
    }

    public void writeShort(int value) {
        // The casts keep 8 bits per byte, so writeShort(0x12345) writes 0x23 0x45.
        data[offset++] = (byte) (value >> 8);
        data[offset++] = (byte) value;
    }

    public void writeMedium(int value) {
        data[offset++] = (byte) (value >> 16);
        data[offset++] = (byte) (value >> 8);
        data[offset++] = (byte) value;
    }

    public void writeInt(int value) {
        data[offset++] = (byte) (value >> 24);
        data[offset++] = (byte) (value >> 16);
        data[offset++] = (byte) (value >> 8);
        data[offset++] = (byte) value;
    }
}
