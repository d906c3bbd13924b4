package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Textures for the rasterizers: a texture id is a sprite id in the sprites archive, loaded through
 * SpriteLoader. A sprite at most 64 by 64 is sampled to 64 by 64 texels (the perspective layout),
 * a larger one to 128 by 128, rows in order; the sprite's transparent pixels are texels equal to 0.
 */
public class TextureProvider {
    private final Map<Integer, Texture> loaded = new HashMap<>();

    /**
     * Null while the texture's sprite has not arrived.
     */
    public int[] texels(int id) {
        Texture texture = get(id);
        return texture == null ? null : texture.texels;
    }

    /**
     * The colour index of the texture's average colour; 0 while its sprite has not arrived.
     */
    public int shadeLevel(int id) {
        Texture texture = get(id);
        return texture == null ? 0 : texture.averageColor;
    }

    /**
     * For a texture whose texels have been returned: true for the 64 by 64 layout.
     */
    public boolean isPerspective(int id) {
        return get(id).size == 64;
    }

    /**
     * For a texture whose texels have been returned: true when no texel is 0.
     */
    public boolean isOpaque(int id) {
        return get(id).opaque;
    }

    private Texture get(int id) {
        Texture texture = loaded.get(id);
        if (texture == null) {
            Sprite sprite = SpriteLoader.get(id);
            if (sprite != null) {
                texture = new Texture(sprite);
                loaded.put(id, texture);
            }
        }
        return texture;
    }

    private static final class Texture {
        final int size;
        final int[] texels;
        final boolean opaque;
        final int averageColor;

        Texture(Sprite sprite) {
            size = sprite.width <= 64 && sprite.height <= 64 ? 64 : 128;
            texels = new int[size * size];
            boolean opaque = true;
            long red = 0;
            long green = 0;
            long blue = 0;
            int count = 0;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int rgb = sprite.pixels[y * sprite.height / size * sprite.width + x * sprite.width / size];
                    texels[y * size + x] = rgb;
                    if (rgb == 0) {
                        opaque = false;
                    } else {
                        red += rgb >> 16 & 0xff;
                        green += rgb >> 8 & 0xff;
                        blue += rgb & 0xff;
                        count++;
                    }
                }
            }
            this.opaque = opaque;
            count = Math.max(count, 1);
            averageColor = ShadeMath.hsl((int) (red / count) << 16 | (int) (green / count) << 8
                    | (int) (blue / count));
        }
    }
}
