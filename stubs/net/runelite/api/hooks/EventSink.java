// Stand-in for the host program's event bus, which the host would hand the client as its
// callbacks: the start installs this one, and it only logs each posted event.
package net.runelite.api.hooks;

public class EventSink implements Callbacks {
	@Override
	public void post(Object event) {
		System.out.println("event posted: " + event.getClass().getSimpleName());
	}
}
