package unnamed;

/**
 * How a health bar fades and steps: it starts fading fadeStart cycles after its change ends, the
 * fade runs towards fadeEnd, maxValue is the full bar and interval the step of its movement.
 */
public class HitSplatDefinition {
    public int fadeStart;
    public int fadeEnd;
    public int maxValue;
    public int interval;

    public HitSplatDefinition(int fadeStart, int fadeEnd, int maxValue, int interval) {
        this.fadeStart = fadeStart;
        this.fadeEnd = fadeEnd;
        this.maxValue = maxValue;
        this.interval = interval;
    }
}
