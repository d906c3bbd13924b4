package unnamed;

/**
 * The slot a keyframe curve fills in its group, by its code in a frame set (the position in this
 * list). A bone group has all nine (FrameSet's layout); the other groups use the first ones, X, Y
 * and Z standing for their components.
 */
public enum Axis {
    X, Y, Z, TRANSLATE_X, TRANSLATE_Y, TRANSLATE_Z, SCALE_X, SCALE_Y, SCALE_Z;

    /**
     * Cached once, because values() returns a new copy on every call.
     */
    private static final Axis[] VALUES = values();

    public static Axis fromCode(int code) {
        return EnumLookup.lookup(VALUES, code);
    }

    public int index() {
        // The index equals the ordinal, so reordering the constants changes every code's meaning.
        return ordinal();
    }
}
