/*
 * Immutable wrapper around one int fixed at construction.
 */
package unnamed;

public class IntHolder {
	private final int value;

	public IntHolder(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
