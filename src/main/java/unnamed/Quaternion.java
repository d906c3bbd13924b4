package unnamed;

// TODO(animation helper)
public final class Quaternion {
    public static Quaternion obtain() {
        return new Quaternion();
    }

    public void release() {
    }

    public void setAxisAngle(float x, float y, float z, float angle) {
    }

    public void multiply(Quaternion other) {
    }
}
