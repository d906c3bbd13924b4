package unnamed;

/**
 * A timed value change that goes from startValue to damage over duration, keyed by startTime in
 * HitSplatQueue.
 */
public class HitSplatEntry extends Node {
	
	/* Fields */

	public int startTime;
	
	public int startValue;
	
	public int damage;
	
	public int duration;

	/* Constructors */

	HitSplatEntry(int startTime, int startValue, int damage, int duration) {
		this.startTime = startTime;
		this.startValue = startValue;
		this.damage = damage;
		this.duration = duration;
	}

	/* Methods */

	void reset(int startTime, int startValue, int damage, int duration) {
		this.startTime = startTime;
		this.startValue = startValue;
		this.damage = damage;
		this.duration = duration;
	}
}
