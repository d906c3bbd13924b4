package unnamed;

/**
 * A Buffer for bit-packed data; setOffset places the byte position.
 */
public class BitBuffer extends Buffer {

    public BitBuffer(int size) {
        super(size);
    }

    /**
     * This sets a byte position, not a bit position.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
