/*
 * Pairs a BitBuffer of a fixed size with a fixed integer id, and passes offset changes straight to
 * that buffer.
 */
package unnamed;

public class IndexedBuffer {

    private final int id;
    private final BitBuffer buffer;

    public IndexedBuffer(int size, int id) {
        buffer = new BitBuffer(size);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setOffset(int offset) {
        buffer.setOffset(offset);
    }

    public BitBuffer getBuffer() {
        return buffer;
    }

}
