package unnamed;

// TODO(animation helper)
public enum Axis {
    X;

    public static Axis fromCode(int code) {
        return X;
    }

    public int index() {
        return 0;
    }
}
