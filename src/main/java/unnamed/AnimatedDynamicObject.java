/*
 * Builds the model for a placed scenery object and advances its animation by the client loop
 * cycles that passed since the last build. The constructor looks up the object definition and
 * animation, posts an animation-changed event and picks a start frame: one copied from a replaced
 * object playing the same sequence, a random one, or zero. Each getModel call moves animFrame and
 * animCycle forward and drops the animation once it runs past its end with no valid loop point. It
 * then asks the definition for a model placed at the centre of the object's footprint, at the
 * averaged ground height.
 */
package unnamed;

import com.fenrobex.Client;

import net.runelite.api.Animation;
import net.runelite.api.DynamicObject;
import net.runelite.api.events.DynamicObjectAnimationChanged;

/**
 * A scenery object whose model may be animated
 */
public final class AnimatedDynamicObject extends Renderable implements DynamicObject
{
	private int animFrame;
	private final int[] modelIds;
	private final int sizeX;
	private final int sizeY;
	private final int y;
	private final int z;
	private final int x;
	private AnimationSequence animation;
	private int animCycle;
	private final int id;
	private final int type;
	private final int orientation;

	@Override
	public Model getModel()
	{
		try {
			// A negative frame carries packed interpolation data; keep only the frame index
			int currentFrame = this.getAnimFrame();
			if (currentFrame < 0) {
				// Clearing the sign bit and keeping the low 16 bits recovers the plain frame index
				// from the packed form that setInterpolatedFrame writes.
				this.setAnimFrame((currentFrame ^ Integer.MIN_VALUE) & 0xffff);
			}
			int lastIndex = -1;
			if (animation != null)
			{
				int elapsed = Client.loopCycle - animCycle;
				// Looping sequences cap the elapsed time at 100 cycles, which limits how many
				// frames are skipped after a long gap between builds.
				if (elapsed > 100 && animation.loopOffset > 0)
				{
					elapsed = 100;
				}
				if (!animation.isSkeletal())
				{
					// Frame-based sequences use up whole frame lengths from the elapsed count, and
					// the remainder is kept through animCycle below.
					while (elapsed > animation.frameLengths[animFrame])
					{
						elapsed -= animation.frameLengths[animFrame];
						animFrame++;
						if (animFrame >= animation.frameIds.length)
						{
							// Past the last frame, stepping back by loopOffset restarts the loop:
							// with 10 frames and loopOffset 4, frame 10 becomes 6. A result
							// outside the frame array ends the animation.
							animFrame -= animation.loopOffset;
							if (animFrame >= 0 && animFrame < animation.frameIds.length)
							{
								continue;
							}
							animation = null;
							break;
						}
					}
				}
				else
				{
					int frameCount = animation.getSkeletalFrameCount();
					// Skeletal sequences advance one frame per cycle, so all of the elapsed time
					// is used at once.
					animFrame += elapsed;
					elapsed = 0;
					if (animFrame >= frameCount)
					{
						animFrame = frameCount - animation.loopOffset;
						if (animFrame < 0 || animFrame > frameCount)
						{
							animation = null;
						}
					}
				}
				// Leftover cycles are subtracted here so that partial progress into the current
				// frame carries over to the next call.
				animCycle = Client.loopCycle - elapsed;
			}
			ObjectDefinition objectDef = ObjectDefinition.lookup(id);
			if (objectDef.transforms != null)
			{
				objectDef = objectDef.transform();
			}
			if (objectDef == null)
			{
				return null;
			}
			int width;
			int length;
			// Orientations 1 and 3 are quarter turns, so width and length swap.
			if (orientation != 1 && orientation != 3)
			{
				width = objectDef.width;
				length = objectDef.length;
			}
			else
			{
				width = objectDef.length;
				length = objectDef.width;
			}
			// These are the corner tiles around the footprint centre: for width 3 at x 10, x1 is
			// 11 and x2 is 12. Shifting the sum of the four heights right by 2 averages them.
			int x1 = (width >> 1) + x;
			int x2 = (width + 1 >> 1) + x;
			int y1 = (length >> 1) + y;
			int y2 = (length + 1 >> 1) + y;
			int[][] heights = Client.instance.getTileHeights()[z];
			int avgHeight = heights[x2][y2] + heights[x1][y2] + heights[x2][y1] + heights[x1][y1] >> 2;
			// Tile coordinates shift left by 7 (128 units per tile), and half the size in units is
			// added, which centres the model on its footprint.
			int worldX = (x << 7) + (width << 6);
			int worldY = (y << 7) + (length << 6);
			return objectDef.getAnimatedModel(type, orientation, heights, worldX, avgHeight, worldY, animation, animFrame);
		} finally {
			// Unpacking again in finally means a packed frame never outlives the call, even on an
			// early return or an exception.
			int currentFrame = this.getAnimFrame();
			if (currentFrame < 0) {
				this.setAnimFrame((currentFrame ^ Integer.MIN_VALUE) & 0xffff);
			}
		}
	}

	public void setAnimFrame(int animFrame) {
		this.animFrame = animFrame;
	}

	public AnimatedDynamicObject(int id, int orientation, int type, int plane, int x, int y, int animationId, boolean randomStart, Renderable previous)
	{
		this.id = id;
		this.type = type;
		this.orientation = orientation;
		this.y = y;
		this.z = plane;
		this.x = x;
		ObjectDefinition objectDef = ObjectDefinition.lookup(this.id);
		sizeX = objectDef.width;
		sizeY = objectDef.length;
		modelIds = objectDef.transforms;
		if (animationId != -1)
		{
			DynamicObjectAnimationChanged changed = new DynamicObjectAnimationChanged();
			changed.setObject(id);
			changed.setAnimation(animationId);

			Client.instance.getCallbacks().post(changed);

			setInterpolatedFrame();

			animation = AnimationSequence.lookup(animationId);
			animFrame = 0;
			animCycle = Client.loopCycle - 1;
			// When the replay mode is 0 and the replaced object plays the same sequence, its frame
			// and cycle are kept, so the animation continues without restarting.
			if (animation.replayMode == 0 && previous != null && previous instanceof AnimatedDynamicObject)
			{
				AnimatedDynamicObject otherObject = (AnimatedDynamicObject)previous;
				if (otherObject.animation == animation)
				{
					animFrame = otherObject.animFrame;
					animCycle = otherObject.animCycle;
					return;
				}
			}
			// Frame-based sequences also randomise the starting offset within the chosen frame,
			// not just the frame.
			if (randomStart && animation.loopOffset != -1)
			{
				if (!animation.isSkeletal())
				{
					animFrame = (int)(Math.random() * animation.frameIds.length);
					animCycle -= (int)(Math.random() * animation.frameLengths[animFrame]);
				}
				else
				{
					animFrame = (int)(Math.random() * animation.getSkeletalFrameCount());
				}
			}
		}
	}

	public void setInterpolatedFrame() {
		// Returns without packing when object interpolation is off or the id is 26671.
		if (!Client.instance.isInterpolateObjectAnimations() || this.getId() == 26671) {
			return;
		}

		// Packs the value as the sign bit, then the cycles since animCycle shifted into the upper
		// 16 bits, then the frame in the low 16 bits. getModel strips it back to the low half.
		this.setAnimFrame(Integer.MIN_VALUE | Client.instance.getGameCycle() - this.getAnimCycle() << 16 | this.getAnimFrame());
	}

	@Override
	public int getId()
	{
		return id;
	}

	public Animation getAnimation()
	{
		return animation;
	}

	public int getAnimationID()
	{
		// Returns -1 when no animation was set or getModel has ended it.
		return animation == null ? -1 : animation.id;
	}

	public int getAnimFrame()
	{
		return animFrame;
	}

	public int getAnimCycle()
	{
		return animCycle;
	}
}
