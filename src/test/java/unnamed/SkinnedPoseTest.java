package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unnamed.AnimationData.ROTATE;
import static unnamed.AnimationData.curve;

import org.junit.jupiter.api.Test;

class SkinnedPoseTest {

    /**
     * Bone 1 (bound at (0, 5, 0), affine matrices) hangs from bone 0, which turns a quarter about
     * z and moves from x 10 to x 20 over frames 0 to 10; bone 1 keys no turn and moves to y 8,
     * keeping its bind scale.
     */
    @Test
    void childFollowsItsParentAtEveryFrame() {
        float half = (float) Math.PI / 2;
        AnimationData.load(6, new byte[][] {AnimationData.frameSet(4,
                curve(ROTATE, 0, 2, 0, 0, 10, half), curve(ROTATE, 0, 3, 0, 10, 10, 20),
                curve(ROTATE, 1, 0, 0, 0), curve(ROTATE, 1, 1, 0, 0), curve(ROTATE, 1, 2, 0, 0), curve(ROTATE, 1, 4, 0, 8))},
                4, AnimationData.skeleton(true, 0, new int[] {-1, 0}, new float[3], new float[] {0, 5, 0}));
        FrameSet set = AnimationData.ready(6 << 16);
        SkinnedPose[] bones = set.skeleton.getBoneData().poses;
        // Parent index -1 makes bone 0 the root.
        assertSame(bones[0], bones[1].parent);

        for (int frame : new int[] {0, 10}) {
            set.applyTransform(frame, bones[0], 0, 0);
            set.applyTransform(frame, bones[1], 1, 0);
            // Frame 0: bone 0 at x 10 plus bone 1 at y 8 gives (10, 8, 0). Frame 10: the quarter
            // turn maps (0, 8) to (-8, 0), plus x 20 gives (12, 0, 0).
            float[] expected = frame == 0 ? new float[] {10, 8, 0} : new float[] {12, 0, 0};
            assertArrayEquals(expected, AnimationData.moved(bones[1], 0, 5, 0), "frame " + frame);
        }
    }
}
