package unnamed;

public final class Clock {
    /**
     * Milliseconds from a monotonic source.
     */
    public static long currentTime() {
        // nanoTime has no fixed origin, so only differences between two calls mean anything.
        return System.nanoTime() / 1_000_000L;
    }
}
