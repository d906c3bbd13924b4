package unnamed;

// TODO(animation helper)
public final class Matrix4 {
    public static final Matrix4 IDENTITY = new Matrix4();
    public final float[] elements = new float[16];

    public Matrix4() {
    }

    public Matrix4(Matrix4 other) {
    }

    public Matrix4(ByteBuffer2 buffer, boolean flag) {
    }

    public static Matrix4 obtain() {
        return new Matrix4();
    }

    public void release() {
    }

    public void set(Matrix4 other) {
    }

    public void multiply(Matrix4 other) {
    }

    public void invert() {
    }

    public float[] getTranslation() {
        return new float[3];
    }

    public float[] getScale() {
        return new float[3];
    }

    public void setRotation(Quaternion q) {
    }

    public void setScale(float x, float y, float z) {
    }
}
