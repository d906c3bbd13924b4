// Stand-in for the event sink that the host program hands the client.
package net.runelite.api.hooks;

public interface Callbacks {
	void post(Object event);
}
