// Stand-in for the host program's animation type; the client calls none of its members.
package net.runelite.api;

public interface Animation {
}
