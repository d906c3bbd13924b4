package unnamed;

/**
 * 16-bit colour indices: hue in bits 10-15, saturation in bits 7-9 and lightness in bits 0-6.
 * shadeTable turns an index into RGB.
 */
public final class ShadeMath {
    /** Colour index to RGB, under the brightness last set (1 at start). */
    public static final int[] shadeTable = new int[65536];

    static {
        setBrightness(1.0);
    }

    /**
     * The colour with its lightness scaled by lightness / 128, lightness being 0 to 127.
     */
    public static int shade(int hslColor, int lightness) {
        // Hue and saturation bits are kept and only lightness is scaled: lightness 100 at 64 gives
        // 6400 >> 7 = 50.
        return (hslColor & 0xff80) | (hslColor & 0x7f) * lightness >> 7;
    }

    /**
     * Fills shadeTable. Each channel, as a fraction of full, is raised to the power brightness,
     * so values below 1 brighten and values above 1 darken.
     */
    public static void setBrightness(double brightness) {
        for (int index = 0; index < shadeTable.length; index++) {
            double hue = (index >> 10) / 64.0;
            double saturation = ((index >> 7) & 7) / 7.0;
            double lightness = (index & 0x7f) / 127.0;
            double chroma = (1 - Math.abs(2 * lightness - 1)) * saturation;
            double low = lightness - chroma / 2;
            int rgb = 0;
            // Offsets 0, 2/3 and 1/3 give red, green and blue in turn, each shifted up a byte, so
            // red ends in bits 16 to 23.
            for (double offset : new double[] {0, 2 / 3.0, 1 / 3.0}) {
                double sector = (hue + offset) * 6 % 6;
                double weight = Math.max(0, Math.min(1, Math.abs(sector - 3) - 1));
                // A channel of 0 stays 0 and of 1 stays 255 whatever the brightness; adding 0.5
                // rounds to nearest.
                rgb = rgb << 8 | (int) (Math.pow(low + chroma * weight, brightness) * 255 + 0.5);
            }
            shadeTable[index] = rgb;
        }
    }
}
