// Stand-in for the host program's tile-paint interface: only the getters the client implements.
package net.runelite.rs.api;

public interface RSSceneTilePaint {
	int getTexture();

	int getRBG();

	int getSwColor();

	int getSeColor();

	int getNwColor();

	int getNeColor();
}
