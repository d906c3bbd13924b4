package unnamed;

import net.runelite.api.Animation;

/**
 * An animation: either a frame table (frameIds names a frame set per frame, shown for
 * frameLengths cycles) or, when skeletal, one frame set played a frame a cycle. Read from
 * configStore, group GROUP, file = id: skeletal frame-set id (4 bytes, -1 for a frame table),
 * skeletal frame count (2 bytes), frame count (2 bytes), per frame its frame-set id (4 bytes) and
 * length (2 bytes), loopOffset (2 bytes, 0xffff for -1: no loop), replayMode (1 byte).
 */
public class AnimationSequence extends DualNode implements Animation {
    public static final int GROUP = 1;
    /**
     * Holds at most 64 sequences. Past that the least recently used one is dropped, and a later
     * lookup builds a new instance.
     */
    private static final CacheRegistry.Cache cached = new CacheRegistry.Cache(64);
    public int id;
    public int[] frameIds;
    public int[] frameLengths;
    public int loopOffset;
    public int replayMode;
    /** The frame set a skeletal sequence plays, -1 for a frame table. */
    public int skeletalId;
    private int skeletalFrameCount;

    /**
     * One instance per id while it stays cached, so objects can tell they share a sequence; null
     * when the archive lacks it.
     */
    public static AnimationSequence lookup(int id) {
        AnimationSequence sequence = (AnimationSequence) cached.get(id);
        if (sequence == null) {
            byte[] data = ArchiveStore.configStore.getFile(GROUP, id);
            // A missing file is not cached, so a later lookup reads the archive again, for example
            // once the group has arrived.
            if (data == null) {
                return null;
            }
            sequence = new AnimationSequence(id, new Buffer(data));
            // The sequence is cached under its id only after it has been fully decoded.
            cached.put(sequence, id);
        }
        return sequence;
    }

    private AnimationSequence(int id, Buffer buffer) {
        this.id = id;
        // The fields must be read in the file's order. Each read advances the buffer's offset.
        skeletalId = buffer.readInt();
        skeletalFrameCount = buffer.readUnsignedShort();
        int count = buffer.readUnsignedShort();
        frameIds = new int[count];
        frameLengths = new int[count];
        for (int i = 0; i < count; i++) {
            frameIds[i] = buffer.readInt();
            frameLengths[i] = buffer.readUnsignedShort();
        }
        int loop = buffer.readUnsignedShort();
        // Example: 0xffff becomes -1, and 3 stays 3.
        loopOffset = loop == 0xffff ? -1 : loop;
        replayMode = buffer.readUnsignedByte();
    }

    public boolean isSkeletal() {
        return skeletalId != -1;
    }

    public int getSkeletalFrameCount() {
        return skeletalFrameCount;
    }
}
