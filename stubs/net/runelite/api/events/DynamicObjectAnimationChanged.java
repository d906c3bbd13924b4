// Stand-in for the host program's event that an animated object changed its animation.
package net.runelite.api.events;

public class DynamicObjectAnimationChanged {
	private int object;
	private int animation;

	public int getObject() {
		return object;
	}

	public void setObject(int object) {
		this.object = object;
	}

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}
}
