package unnamed;

/**
 * A timed value change that goes from startValue to endValue over duration, keyed by startTime in
 * HealthBarQueue.
 */
public class HealthBarUpdate extends Node {
	
	/* Fields */

	public int startTime;
	
	public int startValue;
	
	public int endValue;
	
	public int duration;

	/* Constructors */

	HealthBarUpdate(int startTime, int startValue, int endValue, int duration) {
		this.startTime = startTime;
		this.startValue = startValue;
		this.endValue = endValue;
		this.duration = duration;
	}

	/* Methods */

	void reset(int startTime, int startValue, int endValue, int duration) {
		// Lets HealthBarQueue.add overwrite an entry with the same startTime without moving it in
		// the queue.
		this.startTime = startTime;
		this.startValue = startValue;
		this.endValue = endValue;
		this.duration = duration;
	}
}
