package unnamed;

// TODO(3D helper)
public final class ShadeMath {
    public static final int[] shadeTable = new int[65536];

    public static int shade(int hslColor, int lightness) {
        return hslColor;
    }
}
