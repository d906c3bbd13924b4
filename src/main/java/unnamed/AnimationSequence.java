package unnamed;

import net.runelite.api.Animation;

// TODO(animation helper)
public class AnimationSequence extends DualNode implements Animation {
    public int id;
    public int[] frameIds;
    public int[] frameLengths;
    public int loopOffset = -1;
    public int replayMode;

    public static AnimationSequence lookup(int id) {
        return null;
    }

    public boolean isSkeletal() {
        return false;
    }

    public int getSkeletalFrameCount() {
        return 0;
    }
}
