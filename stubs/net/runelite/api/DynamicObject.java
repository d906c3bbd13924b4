// Stand-in for the host program's animated scenery type.
package net.runelite.api;

public interface DynamicObject {
	int getId();
}
