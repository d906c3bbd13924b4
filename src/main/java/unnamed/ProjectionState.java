/*
 * Shared static state for one pass over the mouse ray. begin records the mouse point and clears
 * the entry stack, push appends encoded entries, and end deactivates and clears it again.
 * computeBounds lazily turns the mouse point into a box around the camera ray, at most once per
 * begin. The decoder methods unpack fields from the long entries on the stack.
 */
package unnamed;

public class ProjectionState {

	public static boolean active = false;
	public static int mouseX = 0;
	public static int mouseY = 0;
	static boolean computed = false;
	public static int limit;
	public static int count = 0;
	public static long[] stack = new long[1000];
	public static int centerX;
	public static int centerY;
	public static int centerZ;
	public static int extentX;
	public static int extentY;
	public static int extentZ;
	public static int absExtentX;
	public static int absExtentY;
	public static int absExtentZ;

	/**
	 * Resetting computed forces the next computeBounds call to use this mouse position instead of
	 * the previous one.
	 */
	public static final void begin(int mouseX, int mouseY) {
		ProjectionState.mouseX = mouseX;
		ProjectionState.mouseY = mouseY;
		active = true;
		count = 0;
		computed = false;
	}

	public static final void end() {
		active = false;
		count = 0;
	}

	// Bounding box of the mouse ray between the near (50) and far (3500) depths
	public static final void computeBounds() {
		if (!computed) {
			int cameraSin = Camera.cameraSin;
			int cameraCos = Camera.cameraCos;
			int pitchSin = Camera.cameraPitchSin;
			int pitchCos = Camera.cameraPitchCos;
			int scaleNear = 50;
			int scaleFar = 3500;
			// The offset from the viewport centre is scaled to each depth and divided by zoom; for
			// example, offset 10 at zoom 500 gives 10*50/500 = 1 near and 10*3500/500 = 70 far.
			int deltaNearX = (mouseX - Viewport.getCenterX()) * scaleNear / Viewport.get3dZoom();
			int deltaNearY = (mouseY - Viewport.getCenterY()) * scaleNear / Viewport.get3dZoom();
			int deltaFarX = (mouseX - Viewport.getCenterX()) * scaleFar / Viewport.get3dZoom();
			int deltaFarY = (mouseY - Viewport.getCenterY()) * scaleFar / Viewport.get3dZoom();
			// The sin and cos products are shifted right 16 bits, treating those values as 16-bit
			// fixed point.
			int rotNearA = deltaNearY * cameraCos + scaleNear * cameraSin >> 16;
			int rotNearB = scaleNear * cameraCos - deltaNearY * cameraSin >> 16;
			int rotFarA = deltaFarY * cameraCos + scaleFar * cameraSin >> 16;
			int rotFarB = scaleFar * cameraCos - deltaFarY * cameraSin >> 16;
			int nearA = Projector.rotateX(deltaNearX, rotNearB, pitchCos, pitchSin);
			int nearB = Projector.rotateZ(deltaNearX, rotNearB, pitchCos, pitchSin);
			int farA = Projector.rotateX(deltaFarX, rotFarB, pitchCos, pitchSin);
			int farB = Projector.rotateZ(deltaFarX, rotFarB, pitchCos, pitchSin);
			// The centre is the midpoint of the near and far points and each extent is half their
			// difference, so the box spans exactly from one to the other; the abs extents drop the
			// sign of the direction.
			centerX = (nearA + farA) / 2;
			centerY = (rotNearA + rotFarA) / 2;
			centerZ = (farB + nearB) / 2;
			extentX = (farA - nearA) / 2;
			extentY = (rotFarA - rotNearA) / 2;
			extentZ = (farB - nearB) / 2;
			absExtentX = Math.abs(extentX);
			absExtentY = Math.abs(extentY);
			absExtentZ = Math.abs(extentZ);
			computed = true;
		}
	}

	/**
	 * The stack holds 1000 entries, and nothing checks count, so a push beyond that throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final void push(long encoded) {
		stack[count++] = encoded;
	}

	/**
	 * Entries pack the index in bits 0-6, the slot in bits 7-13, a two-bit kind in bits 14-15, a
	 * flag in bit 16 and a 32-bit position from bit 17.
	 */
	public static int decodePosition(long encoded) {
			 return (int) ((encoded >>> 17) & 0xFFFFFFFFL);
		 }

	public static boolean isKindTwo(long encoded) {
						 return ((encoded >>> 14) & 3) == 2;
					}

	/**
	 * This returns false for a zero entry; otherwise it returns true only when bit 16 is clear.
	 */
	public static boolean isVisibleFlag(long encoded) {
			 boolean visible = encoded != 0;
			 if (visible) {
			 visible = (1 != ((encoded >>> 16) & 1));}
			 return visible;
		 }

	/**
	 * For 1023 this gives (1023>>>7)&127 = 7, while decodeIndex gives 1023&127 = 127.
	 */
	public static int decodeSlot(long encoded) {
			 return (int) ((encoded >>> 7) & 0x7F);
		 }

	public static int decodeIndex(long encoded) {
			return (int) (encoded & 0x7F);
		}

	/**
	 * Only indexes below count hold entries from the current pass.
	 */
	public static int getSlot(int index) {
		return decodeSlot(stack[index]);
	}

	public static int getCount() {
		return count;
	}
}
