package unnamed;

// TODO(animation helper)
public class KeyFrame {
    public void read(ByteBuffer2 buffer, int version) {
    }

    public void prepare() {
    }

    public float valueAt(int frame) {
        return 0;
    }
}
