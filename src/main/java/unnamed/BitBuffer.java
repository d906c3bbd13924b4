package unnamed;

/**
 * A ByteBuffer2 for bit-packed data; setOffset places the byte position.
 */
public class BitBuffer extends ByteBuffer2 {

    public BitBuffer(int size) {
        super(size);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
