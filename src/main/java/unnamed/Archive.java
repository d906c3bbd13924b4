package unnamed;

import java.util.Arrays;

/**
 * One archive of the cache, downloaded through NetCache. Its index (archive 255, group = this
 * archive's id) lists the groups it holds, each as a group id (2 bytes) and the CRC (4 bytes) of
 * the group's container, after a 2-byte entry count. A group holds a 2-byte file count, a 4-byte
 * length per file, then the files one after another. A container is a compression byte (0), a
 * 4-byte length and the data.
 */
public class Archive {
    public final int index;
    public final boolean optional;
    private final NetCache netCache;
    /** By group id: whether the index lists the group; null until the index is here. */
    private boolean[] groupPresent;
    /** By group id: the group's bytes once they have arrived. */
    private byte[][] groups;

    public Archive(NetCache netCache, int index, boolean optional) {
        this.netCache = netCache;
        this.index = index;
        this.optional = optional;
    }

    /**
     * Asks for the archive's index, which must have the CRC the 255/255 table gives.
     */
    public void loadIndex(int crc, int version) {
        // The index is group `index` of archive 255 and is sent with this archive's CRC.
        netCache.enqueue(this, 255, index, crc, (byte) 0, true);
    }

    /**
     * An index is decoded and every group it lists is asked for; a group is kept. data is the
     * container.
     */
    public void onGroupReceived(int group, byte[] data, boolean isIndex, boolean urgent) {
        if (!isIndex) {
            // Drops the container's compression byte and 4-byte length, and keeps the rest as the
            // group.
            groups[group] = Arrays.copyOfRange(data, 5, data.length);
            return;
        }
        Buffer buffer = new Buffer(data);
        // Skips the same 5-byte container header before the entry count.
        buffer.offset = 5;
        int entries = buffer.readUnsignedShort();
        int[] ids = new int[entries];
        int[] crcs = new int[entries];
        int count = 0;
        for (int i = 0; i < entries; i++) {
            ids[i] = buffer.readUnsignedShort();
            crcs[i] = buffer.readInt();
            // The arrays are sized by the highest id plus one. Example: ids 0 and 3 give length 4,
            // and groups 1 and 2 stay absent.
            count = Math.max(count, ids[i] + 1);
        }
        // From here isIndexLoaded is true, even though the groups are still arriving. An index
        // with no entries gives arrays of length 0.
        groupPresent = new boolean[count];
        groups = new byte[count][];
        for (int i = 0; i < entries; i++) {
            groupPresent[ids[i]] = true;
            // Each group is asked for with the CRC its index entry gives.
            netCache.enqueue(this, index, ids[i], crcs[i], (byte) 0, true);
        }
    }

    /**
     * An optional archive that the 255/255 table lacks is an empty archive.
     */
    public void reset() {
        // After reset the archive counts as loaded, with no groups.
        groupPresent = new boolean[0];
        groups = new byte[0][];
    }

    public boolean isIndexLoaded() {
        return groups != null;
    }

    public int getGroupCount() {
        return groups == null ? 0 : groups.length;
    }

    public boolean hasGroup(int group) {
        // The bounds test comes first, because groupPresent has the same length as groups.
        return groups != null && group >= 0 && group < groups.length && groupPresent[group];
    }

    public boolean isGroupLoaded(int group) {
        return hasGroup(group) && groups[group] != null;
    }

    /**
     * The file's bytes, or null while its group is not here or when the group lacks the file.
     */
    public byte[] getFile(int group, int file) {
        if (!isGroupLoaded(group)) {
            return null;
        }
        Buffer buffer = new Buffer(groups[group]);
        int files = buffer.readUnsignedShort();
        // A group holds only `files` files, so a larger number has no data.
        if (file >= files) {
            return null;
        }
        // File data starts after the count and one 4-byte length per file. Example: with 3 files,
        // file 2 starts at 14 + length0 + length1.
        int start = 2 + files * 4;
        for (int i = 0; i < file; i++) {
            start += buffer.readInt();
        }
        int length = buffer.readInt();
        return Arrays.copyOfRange(groups[group], start, start + length);
    }
}
