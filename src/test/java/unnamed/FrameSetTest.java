/*
 * Checks how FrameSet decodes and serves animation frame sets that the AnimationData fixtures pack
 * into an archive, with ids of the form archive << 16 | file. The tests cover the status a set
 * reports when its file or skeleton is missing or its bytes fail to decode. They also cover the
 * values each curve gives between and past its keys, and applyTransform, which poses a bone from
 * those curves. loadSet loads archive 5 with a two-bone skeleton and is called at the start of
 * each test that needs it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AnimationData.ALPHA;
import static unnamed.AnimationData.ROTATE;
import static unnamed.AnimationData.TRANSLATE;
import static unnamed.AnimationData.curve;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FrameSetTest {
    /**
     * Archive 5 sits in the bits above 16 and file 1 below them: 5 << 16 | 1 = 327681 picks the
     * first copy of the set in loadSet.
     */
    static final int ID = 5 << 16 | 1;

    /**
     * Bone 0 of skeleton 3: a quarter turn about z keyed from frame 0 to 10, scale (2, 3, 4) and
     * translation (10, 20, 30); alpha group 1 keyed as well. File 3 is a copy that only the
     * status test loads; file 2 names a missing skeleton.
     */
    static void loadSet() {
        // A quarter turn in radians. Keyed from 0 at frame 0 to this at frame 10, it reads pi/4 at
        // frame 5, as the status test checks.
        float half = (float) Math.PI / 2;
        // As the values read back in the tests show, slots 0 to 2 of bone 0 hold the rotation, 3
        // to 5 the translation and 6 to 8 the scale. A curve with a single key holds its value at
        // every frame, so slot 8 still reads 4 at frame 99.
        byte[] set = AnimationData.frameSet(3,
                curve(ROTATE, 0, 0, 0, 0), curve(ROTATE, 0, 1, 0, 0), curve(ROTATE, 0, 2, 0, 0, 10, half),
                curve(ROTATE, 0, 3, 0, 10), curve(ROTATE, 0, 4, 0, 20), curve(ROTATE, 0, 5, 0, 30),
                curve(ROTATE, 0, 6, 0, 2), curve(ROTATE, 0, 7, 0, 3), curve(ROTATE, 0, 8, 0, 4),
                curve(ALPHA, 1, 0, 0, 1, 4, 0));
        // File 0 is a lone byte and files 1 and 3 are the set. File 2 is a set on skeleton 9,
        // which this archive never supplies. Skeleton 3 has two bones, with bone 1 hanging from
        // bone 0.
        AnimationData.load(5, new byte[][] {new byte[] {1}, set, AnimationData.frameSet(9), set},
                3, AnimationData.skeleton(false, 2, new int[] {-1, 0}, new float[3], new float[3]));
    }

    @Test
    void statusGoesFromMissingToReadyAndSlotsFollowTheComments() {
        int id = 5 << 16 | 3;
        // This archive has no files, so file 3 is missing: its status is 2 and loadFrameSet gives
        // null.
        AnimationData.load(5, new byte[][] {}, 3, new byte[0]);
        assertEquals(2, FrameSet.getStatus(id));
        assertNull(FrameSet.loadFrameSet(id));
        loadSet();
        // File 2 stays at status 2 even after loading, because its skeleton 9 is not in the
        // archive.
        assertEquals(2, FrameSet.getStatus(5 << 16 | 2));

        FrameSet set = AnimationData.ready(id);
        assertSame(set, FrameSet.loadFrameSet(id));
        assertTrue(set.isReady());
        assertEquals(2, set.skeleton.getBoneData().count());
        assertEquals(9, set.frameGroups[0].length);
        // Bone 1 has no curves, so its group stays null, while bone 0 has all nine slots.
        assertNull(set.frameGroups[1]);
        assertEquals((float) Math.PI / 4, set.frameGroups[0][2].valueAt(5), 1e-6);
        assertEquals(20, set.frameGroups[0][4].valueAt(7));
        assertEquals(4, set.frameGroups[0][8].valueAt(99));
        assertNull(set.alphaGroups[0]);
        // Alpha group 1 falls from 1 at frame 0 to 0 at frame 4. That gives 0.25 at frame 3, and
        // it holds 0 past the last key.
        assertEquals(0.25f, set.alphaGroups[1][0].valueAt(3));
        assertEquals(0f, set.alphaGroups[1][0].valueAt(8));
        assertTrue(set.hasAlphaGroups());
    }

    @Test
    void applyTransformRotatesThenScalesThenTranslates() {
        loadSet();
        FrameSet set = AnimationData.ready(ID);
        SkinnedPose bone = set.skeleton.getBoneData().poses[0];

        // At frame 10 the quarter turn about z maps (1, 0, 0) to (0, 1, 0). Scale (2, 3, 4) makes
        // that (0, 3, 0), and translation adds (10, 20, 30) for (10, 23, 30). The z axis ignores
        // the turn, scales to 4 and ends at (10, 20, 34).
        set.applyTransform(10, bone, 0, 0);
        assertArrayEquals(new float[] {10, 23, 30}, AnimationData.moved(bone, 1, 0, 0));
        assertArrayEquals(new float[] {10, 20, 34}, AnimationData.moved(bone, 0, 0, 1));
        // At frame 0 there is no turn, so (1, 0, 0) scales to (2, 0, 0) and moves to (12, 20, 30).
        set.applyTransform(0, bone, 0, 0);
        assertArrayEquals(new float[] {12, 20, 30}, AnimationData.moved(bone, 1, 0, 0));
    }

    /** Curves of kind 9 (past the list) and 0 (NONE) between a rotate and a translate curve. */
    @Test
    void curveOfUnknownKindLeavesTheOthersDecoded() {
        // Rotate slot 2 runs from 0 to 1 and the translate curve from 0 to 50, both over frames 0
        // to 10. The kind 9 and kind 0 curves sit between them.
        byte[] set = AnimationData.frameSet(3, curve(ROTATE, 0, 2, 0, 0, 10, 1), curve(9, 0, 5, 0, 7),
                curve(0, 0, 8, 0, 8), curve(TRANSLATE, 0, 1, 0, 0, 10, 50));
        AnimationData.load(4, new byte[][] {set}, 3, AnimationData.skeleton(false, 1, new int[] {-1}, new float[3]));
        FrameSet frameSet = AnimationData.ready(4 << 16);
        assertEquals(0.5f, frameSet.frameGroups[0][2].valueAt(5), 1e-6);
        // The TRANSLATE curve is read back from alphaGroups[0][1], at 25 halfway through.
        assertEquals(25f, frameSet.alphaGroups[0][1].valueAt(5), 1e-6);
    }

    /** A set cut short fails to decode, one with a curve of no keys fails to prepare: neither is ready. */
    @Test
    void failedDecodeIsNeverReady() throws InterruptedException {
        byte[] set = AnimationData.frameSet(3, curve(ROTATE, 0, 2, 0, 0, 10, 1));
        // File 0 loses its last two bytes, and file 1 has a rotate curve with no keys.
        AnimationData.load(8, new byte[][] {Arrays.copyOf(set, set.length - 2), AnimationData.frameSet(3, curve(ROTATE, 0, 2))},
                3, AnimationData.skeleton(false, 1, new int[] {-1}, new float[3]));
        for (int file = 0; file < 2; file++) {
            assertEquals(1, FrameSet.getStatus(8 << 16 | file));
        }
        // After the pause both files still report 1 and loadFrameSet still returns null, so a
        // failed set does not become ready later.
        Thread.sleep(300);
        for (int file = 0; file < 2; file++) {
            assertEquals(1, FrameSet.getStatus(8 << 16 | file));
            assertNull(FrameSet.loadFrameSet(8 << 16 | file));
        }
    }
}
