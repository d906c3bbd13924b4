package unnamed;

/**
 * The camera's turn and pitch, as sine and cosine in 16-bit fixed point.
 */
public final class Camera {
    public static int cameraSin;
    public static int cameraCos = 65536;
    public static int cameraPitchSin;
    public static int cameraPitchCos = 65536;
}
