package unnamed;

/**
 * The archives the client's loaders read from, set by the client when it creates them.
 */
public final class ArchiveStore {
    /**
     * These are archive ids, also used as group ids in archive 255. The fields below stay null
     * until a Client is constructed.
     */
    public static final int FRAME_SETS = 0;
    public static final int SKELETONS = 1;
    public static final int CONFIGS = 2;
    public static final int MODELS = 7;
    public static final int SPRITES = 8;

    /** Frame sets: group = frame-set id >> 16, file = its low 16 bits. */
    public static Archive frameSetStore;
    /** Skeletons: group = skeleton id, file 0. */
    public static Archive skeletonStore;
    public static Archive configStore;
    public static Archive modelStore;
    public static Archive spriteStore;
}
