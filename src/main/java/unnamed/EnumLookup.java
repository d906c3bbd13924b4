package unnamed;

/**
 * Codes read from the cache that name enum values by their position in a list.
 */
public final class EnumLookup {
    /**
     * The value at position code, or null for a code past the list.
     */
    public static <T> T lookup(T[] values, int code) {
        // A negative code also gives null instead of an exception.
        return code >= 0 && code < values.length ? values[code] : null;
    }
}
