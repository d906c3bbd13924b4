package unnamed;

import java.util.ArrayDeque;

/**
 * A rotation as a unit quaternion (x, y, z, w).
 */
public final class Quaternion {
    private static final ArrayDeque<Quaternion> pool = new ArrayDeque<>();
    float x;
    float y;
    float z;
    float w = 1;

    /**
     * The identity rotation from the pool; give it back with release.
     */
    public static Quaternion obtain() {
        // On an empty pool a new one is made, already the identity since w starts at 1.
        Quaternion q = pool.poll();
        if (q == null) {
            return new Quaternion();
        }
        q.x = q.y = q.z = 0;
        q.w = 1;
        return q;
    }

    public void release() {
        // The pool hands this same object out again, so it must not be used after release.
        pool.push(this);
    }

    /**
     * A turn by angle radians about the unit axis (x, y, z).
     */
    public void setAxisAngle(float x, float y, float z, float angle) {
        float sin = (float) Math.sin(angle / 2);
        this.x = x * sin;
        this.y = y * sin;
        this.z = z * sin;
        this.w = (float) Math.cos(angle / 2);
    }

    /**
     * This = this * other: the rotation other, then this one.
     */
    public void multiply(Quaternion other) {
        float nx = w * other.x + x * other.w + y * other.z - z * other.y;
        float ny = w * other.y - x * other.z + y * other.w + z * other.x;
        float nz = w * other.z + x * other.y - y * other.x + z * other.w;
        // nx, ny and nz were computed from the old values first, so w and then x, y, z can be
        // overwritten in place.
        w = w * other.w - x * other.x - y * other.y - z * other.z;
        x = nx;
        y = ny;
        z = nz;
    }
}
