/*
 * Decodes a paletted multi-frame sprite archive into the shared static fields, which each call
 * overwrites. The frame count sits in the last two bytes. A trailer before it holds the maximum
 * size, the palette size and per-frame offsets and sizes. The palette sits just before that
 * trailer, and pixel data starts at offset zero.
 */
package unnamed;

public class FrameHeaderDecoder {
	
	/* Fields */
	
	public static int[] widths;
	
	public static byte[][] pixels;
	
	public static int[] palette;
	
	public static int[] xOffsets;
	
	public static int[] heights;
	
	public static int frameCount;
	
	public static int[] yOffsets;
	
	public static int maxWidth;
	
	public static int maxHeight;
	
	/* Methods */
	
	public static void decode(byte[] data) {
		Buffer stream = new Buffer(data);
		stream.offset = data.length - 2;

		frameCount = stream.readUnsignedShort();
		xOffsets = new int[frameCount];
		yOffsets = new int[frameCount];
		widths = new int[frameCount];
		heights = new int[frameCount];
		pixels = new byte[frameCount][];
		// The trailer is 7 fixed bytes (two size shorts, the palette size byte and the count
		// short) plus four shorts per frame; e.g. 3 frames in 100 bytes start it at 69.
		stream.offset = data.length - 7 - frameCount * 8;

		maxWidth = stream.readUnsignedShort();
		maxHeight = stream.readUnsignedShort();
		int paletteCount = (stream.readUnsignedByte() & 255) + 1;
		for (int frame = 0; frame < frameCount; frame++)
			xOffsets[frame] = stream.readUnsignedShort();

		for (int frame = 0; frame < frameCount; frame++)
			yOffsets[frame] = stream.readUnsignedShort();

		for (int frame = 0; frame < frameCount; frame++)
			widths[frame] = stream.readUnsignedShort();

		for (int frame = 0; frame < frameCount; frame++)
			heights[frame] = stream.readUnsignedShort();

		stream.offset = data.length - 7 - frameCount * 8 - (paletteCount - 1) * 3;
		palette = new int[paletteCount];
		for (int color = 1; color < paletteCount; color++) {
			palette[color] = stream.readMedium();
			// Index 0 stays 0 and any colour read as 0 becomes 1, so only index 0 holds the value
			// 0.
			if (palette[color] == 0)
				palette[color] = 1;
		}
		stream.offset = 0;
		for (int frame = 0; frame < frameCount; frame++) {
			int width = widths[frame];
			int height = heights[frame];
			int size = height * width;
			byte[] newPixels = pixels[frame] = new byte[size];
			// Order 0 stores pixels row by row, and order 1 reads them column by column into the
			// same row-major layout; any other value leaves the frame zero-filled.
			int order = stream.readUnsignedByte();
			if (order == 0) {
				for (int pixel = 0; pixel < size; pixel++) {
					newPixels[pixel] = stream.readSignedByte();
				}
			} else if (order == 1) {
				for (int x = 0; x < width; x++)
					for (int y = 0; y < height; y++) {
						newPixels[x + width * y] = stream.readSignedByte();
					}
				
			}
		}
	}
}
