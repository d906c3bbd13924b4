package unnamed;

/**
 * What a keyframe curve drives, by its code in a frame set (the position in this list). ROTATE
 * curves drive a bone and fill its nine slots (rotation, translation, scale per axis, see
 * FrameSet); the other kinds fill an alpha group. NONE, the kind a code of no known kind falls
 * back to, has room for every axis, so such a curve is stored at the axis it names.
 */
public enum TransformType {
    /**
     * The ordinal is the code in a frame set, so the order must stay and new kinds go last.
     */
    NONE(9), ROTATE(9), TRANSLATE(3), SCALE(3), ALPHA(1), COLOR(3);

    private final int slots;

    TransformType(int slots) {
        this.slots = slots;
    }

    /**
     * The length of a group's keyframe array for this kind.
     */
    public int slotCount() {
        return slots;
    }
}
