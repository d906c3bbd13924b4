/*
 * Holds a scene tile's four corner colours, texture, flat flag and RGB value, plus render buffer
 * offsets and a length. It exposes these through the RSSceneTilePaint interface getters, a second
 * set of Alt getters that read the same fields, and setters that change them in place.
 */
package unnamed;

import net.runelite.rs.api.RSSceneTilePaint;

public final class TilePaint implements RSSceneTilePaint
{
	public int swColor;

	public int seColor;

	public int neColor;

	public int nwColor;

	public int texture;

	public boolean flat;

	/**
	 * The field is spelled rbg; the constructor's rgb argument fills it, and both getRBG and
	 * getRbgAlt return it.
	 */
	public int rbg;

	/**
	 * The offsets and the length start at -1, and only their setters below change them.
	 */
	public int bufferOffset = -1;

	public int uvBufferOffset = -1;

	public int bufferLen = -1;

	public TilePaint(int swColor, int seColor, int neColor, int nwColor, int textureId, int rgb, boolean flat)
	{
		this.swColor = swColor;
		this.seColor = seColor;
		this.neColor = neColor;
		this.nwColor = nwColor;
		this.texture = textureId;
		this.rbg = rgb;
		this.flat = flat;
	}

	/**
	 * Each Alt getter returns the same field as the matching interface getter further down.
	 */
	public int getSwColorAlt()
	{
		return swColor;
	}

	public int getSeColorAlt()
	{
		return seColor;
	}

	public int getNeColorAlt()
	{
		return neColor;
	}

	public int getNwColorAlt()
	{
		return nwColor;
	}

	@Override
	public int getTexture()
	{
		return texture;
	}

	public boolean isFlat()
	{
		return flat;
	}

	public int getRbgAlt()
	{
		return rbg;
	}

	public int getBufferOffset()
	{
		return bufferOffset;
	}

	public void setBufferOffset(int bufferOffset)
	{
		this.bufferOffset = bufferOffset;
	}

	public int getUvBufferOffset()
	{
		return uvBufferOffset;
	}

	public void setUvBufferOffset(int uvBufferOffset)
	{
		this.uvBufferOffset = uvBufferOffset;
	}

	public int getBufferLen() {
		return bufferLen;
	}

	public void setBufferLen(int bufferLen) {
		this.bufferLen = bufferLen;
	}

	@Override
	public int getRBG() {
		return rbg;
	}

	@Override
	public int getSwColor() {
		return swColor;
	}

	@Override
	public int getSeColor() {
		return seColor;
	}

	@Override
	public int getNwColor() {
		return nwColor;
	}

	@Override
	public int getNeColor() {
		return neColor;
	}

	/**
	 * getIsFlat and isFlat both return flat.
	 */
	public boolean getIsFlat() {
		return flat;
	}


	public void setRBG(int rgb) {
		this.rbg = rgb;
	}

	public void setSwColor(int swColor) {
		this.swColor = swColor;
	}

	public void setSeColor(int seColor) {
		this.seColor = seColor;
	}

	public void setNwColor(int nwColor) {
		this.nwColor = nwColor;
	}

	public void setNeColor(int neColor) {
		this.neColor = neColor;
	}

	public void setIsFlat(boolean flat) {
		this.flat = flat;
	}

	public void setTexture(int texture) {
		this.texture = texture;
	}
}
