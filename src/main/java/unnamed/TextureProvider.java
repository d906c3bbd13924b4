package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Textures for the rasterizers. A texture is read from configStore, group GROUP, file = id: the
 * colour index drawn while its texels are not there (2 bytes) and the id of the sprite its texels
 * come from (2 bytes), loaded through SpriteLoader. A sprite at most 64 by 64 is sampled to 64 by
 * 64 texels (the perspective layout), a larger one to 128 by 128, rows in order; the sprite's
 * transparent pixels are texels equal to 0.
 */
public class TextureProvider {
    public static final int GROUP = 2;
    private final Map<Integer, Texture> loaded = new HashMap<>();

    /**
     * Null while the texture's definition or its sprite has not arrived.
     */
    public int[] texels(int id) {
        Texture texture = get(id);
        if (texture == null) {
            return null;
        }
        // A sample whose sprite has not arrived leaves texels null, so it is tried again on the
        // next call.
        if (texture.texels == null) {
            texture.sample();
        }
        return texture.texels;
    }

    /**
     * The texture's colour index; 0 while its definition has not arrived.
     */
    public int shadeLevel(int id) {
        Texture texture = get(id);
        return texture == null ? 0 : texture.color;
    }

    /**
     * For a texture whose texels have been returned: true for the 64 by 64 layout.
     */
    public boolean isPerspective(int id) {
        // size stays 0 until a sample succeeds, so before then this is false.
        return get(id).size == 64;
    }

    /**
     * For a texture whose texels have been returned: true when no texel is 0.
     */
    public boolean isOpaque(int id) {
        // opaque stays false until a sample succeeds.
        return get(id).opaque;
    }

    private Texture get(int id) {
        Texture texture = loaded.get(id);
        if (texture == null) {
            byte[] data = ArchiveStore.configStore.getFile(GROUP, id);
            if (data != null) {
                texture = new Texture(new Buffer(data));
                // Only a definition that has arrived is cached, so a missing one is asked for
                // again on the next call.
                loaded.put(id, texture);
            }
        }
        return texture;
    }

    private static final class Texture {
        final int color;
        final int spriteId;
        int size;
        int[] texels;
        boolean opaque;

        Texture(Buffer buffer) {
            color = buffer.readUnsignedShort();
            spriteId = buffer.readUnsignedShort();
        }

        /**
         * Fills the texels from the sprite once it has arrived.
         */
        void sample() {
            Sprite sprite = SpriteLoader.get(spriteId);
            if (sprite == null) {
                return;
            }
            // Over 64 in either direction goes to 128, scaling a larger sprite down.
            size = sprite.width <= 64 && sprite.height <= 64 ? 64 : 128;
            int[] texels = new int[size * size];
            opaque = true;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Each texel takes the sprite pixel at the same fraction across and down: a 32
                    // by 32 sprite at size 64 repeats every pixel twice each way.
                    int rgb = sprite.pixels[y * sprite.height / size * sprite.width + x * sprite.width / size];
                    texels[y * size + x] = rgb;
                    if (rgb == 0) {
                        opaque = false;
                    }
                }
            }
            this.texels = texels;
        }
    }
}
