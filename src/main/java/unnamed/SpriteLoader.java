package unnamed;

/**
 * Sprites from the sprites archive: group = sprite id, file 0, in the format FrameHeaderDecoder
 * reads. The first frame is the sprite.
 */
public final class SpriteLoader {

    /**
     * Null while the sprite's group has not arrived.
     */
    public static Sprite get(int id) {
        byte[] data = ArchiveStore.spriteStore.getFile(id, 0);
        if (data == null) {
            return null;
        }
        FrameHeaderDecoder.decode(data);
        int width = FrameHeaderDecoder.widths[0];
        int height = FrameHeaderDecoder.heights[0];
        // Only frame 0 is used; & 0xff reads the indices unsigned, so 128 to 255 do not go
        // negative.
        byte[] indices = FrameHeaderDecoder.pixels[0];
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = FrameHeaderDecoder.palette[indices[i] & 0xff];
        }
        return new Sprite(width, height, FrameHeaderDecoder.xOffsets[0], FrameHeaderDecoder.yOffsets[0], pixels);
    }
}
