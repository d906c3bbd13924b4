package unnamed;

/**
 * How a health bar fades and steps: counted from the end of its change, it fades out from fadeEnd
 * (-1: no fade) and is gone at fadeStart; maxValue is the full bar and interval the step of its
 * movement.
 */
public class HealthBarDefinition {
    public int fadeStart;
    public int fadeEnd;
    /**
     * maxValue is a divisor in HealthBarQueue.getOffset, so it must not be 0.
     */
    public int maxValue;
    public int interval;

    public HealthBarDefinition(int fadeStart, int fadeEnd, int maxValue, int interval) {
        this.fadeStart = fadeStart;
        this.fadeEnd = fadeEnd;
        this.maxValue = maxValue;
        this.interval = interval;
    }
}
