package unnamed;

// TODO(animation helper)
public final class EnumLookup {
    public static Object lookup(Object[] values, int code) {
        return null;
    }
}
