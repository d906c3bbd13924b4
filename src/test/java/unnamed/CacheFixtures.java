package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Builds cache data in the project's own formats and loads it into archives without a server.
 */
final class CacheFixtures {

    interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    static byte[] bytes(Writer writer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // DataOutputStream's methods declare IOException. Writing to a byte array rethrows it
            // unchecked, so callers need no throws clause.
            writer.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** A group: file count, each file's length, then the files. */
    static byte[] group(byte[]... files) {
        return bytes(out -> {
            // All lengths come before any file data. The count is 16 bits and each length 32 bits,
            // big-endian.
            out.writeShort(files.length);
            for (byte[] file : files) {
                out.writeInt(file.length);
            }
            for (byte[] file : files) {
                out.write(file);
            }
        });
    }

    /** What NetCache hands an archive: compression 0, the length, then the data. */
    static byte[] container(byte[] data) {
        return bytes(out -> {
            out.writeByte(0);
            // The length counts only the data, not the 5-byte header.
            out.writeInt(data.length);
            out.write(data);
        });
    }

    /** An archive whose index lists the groups (by id) and which has received all of them. */
    static Archive archive(int index, Map<Integer, byte[]> groups) {
        Archive archive = new Archive(new NetCache(), index, false);
        // The index goes in first, under the archive's own index number; the groups follow. Each
        // listed id is followed by a zero 32-bit field.
        archive.onGroupReceived(index, container(bytes(out -> {
            out.writeShort(groups.size());
            for (int id : groups.keySet()) {
                out.writeShort(id);
                out.writeInt(0);
            }
        })), true, true);
        groups.forEach((id, data) -> archive.onGroupReceived(id, container(data), false, true));
        return archive;
    }

    /** A one-frame sprite in the format FrameHeaderDecoder reads, rows in order, 0 transparent. */
    static byte[] sprite(int width, int height, int[] rgb) {
        java.util.List<Integer> palette = new java.util.ArrayList<>();
        // Palette index 0 is kept for transparent, so an rgb of 0 maps to it.
        palette.add(0);
        byte[] indices = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            if (!palette.contains(rgb[i])) {
                palette.add(rgb[i]);
            }
            // Indices are single bytes, and the colour count is written in one byte, so at most
            // 255 colours besides 0 fit.
            indices[i] = (byte) palette.indexOf(rgb[i]);
        }
        return bytes(out -> {
            // 0 selects row order, as frame 0 of FrameHeaderDecoderTest.twoFrames does.
            out.writeByte(0);
            out.write(indices);
            for (int color : palette.subList(1, palette.size())) {
                // Each colour takes 24 bits: the top byte, then the low 16 bits.
                out.writeByte(color >> 16);
                out.writeShort(color);
            }
            // The trailer holds the max size, the colour count, then the x offsets, y offsets,
            // widths and heights of each frame, and finally the frame count.
            out.writeShort(width);
            out.writeShort(height);
            out.writeByte(palette.size() - 1);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(width);
            out.writeShort(height);
            out.writeShort(1);
        });
    }
}
