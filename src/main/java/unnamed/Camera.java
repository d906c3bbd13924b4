package unnamed;

/**
 * The camera's angles as sine and cosine in 16-bit fixed point (65536 = 1). ProjectionState turns
 * the mouse ray by cameraSin/cameraCos in the plane of y and depth, then by
 * cameraPitchSin/cameraPitchCos in the plane of x and depth.
 */
public final class Camera {
    public static int cameraSin;
    /**
     * A cosine of 65536 (1.0) with a sine of 0 is angle zero.
     */
    public static int cameraCos = 65536;
    public static int cameraPitchSin;
    public static int cameraPitchCos = 65536;
}
