package unnamed;

// TODO(animation helper)
public enum TransformType {
    NONE, ROTATE, TRANSLATE, SCALE, ALPHA, COLOR;

    public int slotCount() {
        return 0;
    }
}
