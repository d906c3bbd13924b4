package unnamed;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * A 4x4 matrix, row by row, for row vectors: a point p becomes p * M, so elements 12 to 14 hold
 * the translation and a.multiply(b) applies a first, then b.
 */
public final class Matrix4 {
    public static final Matrix4 IDENTITY = new Matrix4();
    /**
     * ArrayDeque has no locking, so obtain and release must be called from one thread.
     */
    private static final ArrayDeque<Matrix4> pool = new ArrayDeque<>();
    public final float[] elements = new float[16];

    /**
     * The identity.
     */
    public Matrix4() {
        setIdentity();
    }

    public Matrix4(Matrix4 other) {
        set(other);
    }

    /**
     * Reads the 16 floats row by row, or with affine set only the first three of each row (the
     * fourth column is then 0, 0, 0, 1).
     */
    public Matrix4(Buffer buffer, boolean affine) {
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                if (column < 3 || !affine) {
                    elements[row * 4 + column] = buffer.readFloat();
                } else {
                    elements[row * 4 + column] = row == 3 ? 1 : 0;
                }
            }
        }
    }

    /**
     * An identity matrix from the pool; give it back with release.
     */
    public static Matrix4 obtain() {
        Matrix4 matrix = pool.poll();
        if (matrix == null) {
            return new Matrix4();
        }
        matrix.setIdentity();
        return matrix;
    }

    public void release() {
        // A released matrix must not be used again, since obtain hands it out to the next caller.
        pool.push(this);
    }

    private void setIdentity() {
        Arrays.fill(elements, 0);
        elements[0] = elements[5] = elements[10] = elements[15] = 1;
    }

    public void set(Matrix4 other) {
        System.arraycopy(other.elements, 0, elements, 0, 16);
    }

    /**
     * This = this * other.
     */
    public void multiply(Matrix4 other) {
        // Takes a copy first because the result overwrites elements as it goes, and other may be
        // this matrix.
        float[] a = elements.clone();
        float[] b = other.elements;
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                elements[row * 4 + column] = a[row * 4] * b[column] + a[row * 4 + 1] * b[4 + column]
                        + a[row * 4 + 2] * b[8 + column] + a[row * 4 + 3] * b[12 + column];
            }
        }
    }

    /**
     * Inverts in place by Gauss-Jordan elimination with row pivoting.
     */
    public void invert() {
        float[] a = elements.clone();
        // elements starts as the identity and gets the same row operations as a, so it ends as the
        // inverse once a reaches the identity.
        setIdentity();
        for (int column = 0; column < 4; column++) {
            // Choosing the row with the largest magnitude in the column limits rounding error.
            int pivot = column;
            for (int row = column + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + column]) > Math.abs(a[pivot * 4 + column])) {
                    pivot = row;
                }
            }
            swapRows(a, column, pivot);
            swapRows(elements, column, pivot);
            // For a singular matrix the pivot is 0, so scale is infinite and the result holds
            // infinities or NaN.
            float scale = 1 / a[column * 4 + column];
            for (int i = 0; i < 4; i++) {
                a[column * 4 + i] *= scale;
                elements[column * 4 + i] *= scale;
            }
            for (int row = 0; row < 4; row++) {
                float factor = a[row * 4 + column];
                if (row != column && factor != 0) {
                    for (int i = 0; i < 4; i++) {
                        a[row * 4 + i] -= factor * a[column * 4 + i];
                        elements[row * 4 + i] -= factor * elements[column * 4 + i];
                    }
                }
            }
        }
    }

    private static void swapRows(float[] m, int first, int second) {
        for (int i = 0; i < 4; i++) {
            float value = m[first * 4 + i];
            m[first * 4 + i] = m[second * 4 + i];
            m[second * 4 + i] = value;
        }
    }

    public float[] getTranslation() {
        return new float[] {elements[12], elements[13], elements[14]};
    }

    /**
     * The lengths of the first three columns: the scale a rotation followed by a scale leaves.
     */
    public float[] getScale() {
        float[] scale = new float[3];
        for (int column = 0; column < 3; column++) {
            // Example: setScale(2, 3, 4) gives 2, 3 and 4.
            scale[column] = (float) Math.sqrt(elements[column] * elements[column]
                    + elements[4 + column] * elements[4 + column] + elements[8 + column] * elements[8 + column]);
        }
        return scale;
    }

    /**
     * Makes this the rotation of the unit quaternion q.
     */
    public void setRotation(Quaternion q) {
        setIdentity();
        // q must have length 1; any other length also scales the result.
        elements[0] = 1 - 2 * (q.y * q.y + q.z * q.z);
        elements[1] = 2 * (q.x * q.y + q.z * q.w);
        elements[2] = 2 * (q.x * q.z - q.y * q.w);
        elements[4] = 2 * (q.x * q.y - q.z * q.w);
        elements[5] = 1 - 2 * (q.x * q.x + q.z * q.z);
        elements[6] = 2 * (q.y * q.z + q.x * q.w);
        elements[8] = 2 * (q.x * q.z + q.y * q.w);
        elements[9] = 2 * (q.y * q.z - q.x * q.w);
        elements[10] = 1 - 2 * (q.x * q.x + q.y * q.y);
    }

    /**
     * Makes this a scale along the three axes.
     */
    public void setScale(float x, float y, float z) {
        setIdentity();
        elements[0] = x;
        elements[5] = y;
        elements[10] = z;
    }
}
