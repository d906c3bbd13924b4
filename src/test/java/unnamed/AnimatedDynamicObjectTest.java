/*
 * Checks AnimatedDynamicObject against cache data built in memory: four object definitions, four
 * sequences, one two-vertex model and three frame sets on a one-bone skeleton. Tests place
 * objects, move the static Client.loopCycle and read the frame, sequence or vertices after
 * getModel. The stores and the loop cycle are static and shared, so load rebuilds them before each
 * test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AnimationData.ROTATE;
import static unnamed.AnimationData.curve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fenrobex.Client;
import net.runelite.api.events.DynamicObjectAnimationChanged;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AnimatedDynamicObjectTest {
    /**
     * Sequences: three 5-cycle frames looping back 2; two frames, no loop, replayMode 1; skeletal,
     * 20 frames looping back 5; two 5-cycle frames posing the model.
     */
    static final int LOOP = 0;
    static final int ONCE = 1;
    static final int SKELETAL = 2;
    static final int POSED = 3;
    /**
     * Group 7 of the frame sets with the file in the low 16 bits, so FRAMES | 2 is file 2.
     */
    static final int FRAMES = 7 << 16;

    final List<Object> events = new ArrayList<>();
    Client client;

    /**
     * Skeletal frame set (-1: none) and its frame count, then each frame id with a length of 5
     * cycles, the loop offset and the replay mode.
     */
    static byte[] sequence(int skeletalId, int skeletalFrames, int[] frameIds, int loopOffset, int replayMode) {
        return CacheFixtures.bytes(out -> {
            out.writeInt(skeletalId);
            out.writeShort(skeletalFrames);
            out.writeShort(frameIds.length);
            for (int frameId : frameIds) {
                out.writeInt(frameId);
                out.writeShort(5);
            }
            out.writeShort(loopOffset);
            out.writeByte(replayMode);
        });
    }

    static final int STATE = 7;

    /**
     * 1x1; type 10 is model 0 when modelled, else the object shows the transform (0xffff: none)
     * at the value of client state STATE.
     */
    static byte[] object(boolean modelled, int... transforms) {
        return CacheFixtures.bytes(out -> {
            out.writeShort(0x0101);
            out.writeByte(modelled ? 1 : 0);
            if (modelled) {
                out.writeByte(10);
                out.writeShort(0);
            }
            out.writeByte(transforms.length);
            for (int transform : transforms) {
                out.writeShort(transform);
            }
            if (!modelled) {
                out.writeShort(STATE);
            }
        });
    }

    /**
     * Object 0 shows object 1, object 2 shows nothing, object 3 nothing or object 1. Model 0: (0, 0, 0) and (0, 0, 64) on bone 0.
     * Frame sets: file 0 and 1 move bone 0 by x 10 and 20, file 2 from x 0 to 100 over frames 0 to
     * 10. The ground rises by 1 per unit of x.
     */
    @BeforeEach
    void load() {
        client = new Client("127.0.0.1");
        // Keeps each event the client posts, for the event check.
        client.setCallbacks(events::add);
        int[][] heights = client.getTileHeights()[0];
        for (int x = 0; x < heights.length; x++) {
            Arrays.fill(heights[x], x * 128);
        }
        ArchiveStore.configStore = CacheFixtures.archive(ArchiveStore.CONFIGS, Map.of(
                ObjectDefinition.GROUP, CacheFixtures.group(object(false, 1), object(true), object(false, 0xffff),
                        object(false, 0xffff, 1)),
                AnimationSequence.GROUP, CacheFixtures.group(
                        sequence(-1, 0, new int[] {FRAMES, FRAMES, FRAMES}, 2, 0),
                        sequence(-1, 0, new int[] {FRAMES, FRAMES}, 0xffff, 1),
                        sequence(FRAMES | 2, 20, new int[0], 5, 0),
                        sequence(-1, 0, new int[] {FRAMES, FRAMES | 1}, 0, 0))));
        ArchiveStore.modelStore = CacheFixtures.archive(ArchiveStore.MODELS, Map.of(0, CacheFixtures.group(
                CacheFixtures.bytes(out -> {
                    out.writeShort(2);
                    for (int z : new int[] {0, 64}) {
                        out.write(new byte[8]);
                        out.writeInt(z);
                        out.writeShort(0);
                    }
                }))));
        // ROTATE curves fill a bone's nine slots, rotation, translation then scale per axis, so
        // axis 3 is the x translation; file 2 goes from 0 at frame 0 to 100 at frame 10.
        AnimationData.load(7, new byte[][] {AnimationData.frameSet(5, curve(ROTATE, 0, 3, 0, 10)),
                AnimationData.frameSet(5, curve(ROTATE, 0, 3, 0, 20)),
                AnimationData.frameSet(5, curve(ROTATE, 0, 3, 0, 0, 10, 100))},
                5, AnimationData.skeleton(false, 0, new int[] {-1}, new float[3]));
        Client.loopCycle = 1000;
    }

    /** Placed at tile (10, 10), a quarter turned; the sequence starts at cycle 999. */
    static AnimatedDynamicObject place(int sequence, boolean randomStart, AnimatedDynamicObject previous) {
        return new AnimatedDynamicObject(0, 1, 10, 0, 10, 10, sequence, randomStart, previous);
    }

    @Test
    void frameTableAdvancesByLengthsLoopsBackAndEnds() {
        AnimatedDynamicObject looping = place(LOOP, false, null);
        AnimatedDynamicObject once = place(ONCE, false, null);
        // Twelve cycles in: frames 0 and 1 take ten, so frame 2.
        Client.loopCycle = 999 + 12;
        looping.getModel();
        assertEquals(2, looping.getAnimFrame());
        // Eighteen: the three frames end at 15, the loop goes back 2 to frame 1, which lasts until
        // 20.
        Client.loopCycle += 6;
        looping.getModel();
        assertEquals(1, looping.getAnimFrame());
        // Its two frames ended at 10 with no loop, so the animation is dropped.
        once.getModel();
        assertNull(once.getAnimation());
        assertEquals(-1, once.getAnimationID());
    }

    @Test
    void skeletalAdvancesAFrameACycleAndLoopsFromTheEnd() {
        AnimatedDynamicObject object = place(SKELETAL, false, null);
        Client.loopCycle = 999 + 3;
        object.getModel();
        assertEquals(3, object.getAnimFrame());
        // Twenty more would be frame 23, past the 20 frames; the expected 15 is the frame count
        // less the loop offset of 5.
        Client.loopCycle += 20;
        object.getModel();
        assertEquals(15, object.getAnimFrame());
    }

    @Test
    void startPostsTheEventAndTakesOverOrRandomizesTheFrame() {
        AnimatedDynamicObject first = place(LOOP, false, null);
        // Placing posts the event at once, with the object id and the sequence.
        DynamicObjectAnimationChanged event = (DynamicObjectAnimationChanged) events.get(0);
        assertEquals(0, event.getObject());
        assertEquals(LOOP, event.getAnimation());
        Client.loopCycle = 999 + 12;
        first.getModel();

        // Given the previous object, the same sequence carries on at its frame and cycle instead
        // of restarting.
        AnimatedDynamicObject replaced = place(LOOP, false, first);
        assertSame(first.getAnimation(), replaced.getAnimation());
        assertEquals(2, replaced.getAnimFrame());
        assertEquals(first.getAnimCycle(), replaced.getAnimCycle());

        Set<Integer> starts = new HashSet<>();
        // Random starts stay within the 20 frames and, over 30 placements, differ at least once.
        for (int i = 0; i < 30; i++) {
            int frame = place(SKELETAL, true, null).getAnimFrame();
            assertTrue(frame >= 0 && frame < 20, "start " + frame);
            starts.add(frame);
        }
        assertTrue(starts.size() > 1);

        // With interpolation on, the frame reads negative until getModel brings back frame 2.
        client.interpolateObjectAnimations = true;
        replaced.setInterpolatedFrame();
        assertTrue(replaced.getAnimFrame() < 0);
        replaced.getModel();
        assertEquals(2, replaced.getAnimFrame());

        // Placed at 1011 it starts at 1010; six cycles later it is 7 in, on frame 1.
        AnimatedDynamicObject once = place(ONCE, false, null);
        Client.loopCycle += 6;
        once.getModel();
        assertEquals(1, once.getAnimFrame());
        // Taking over gives frame 0 here, not the old frame as with LOOP; ONCE differs in replay
        // mode 1 and in having no loop.
        assertEquals(0, place(ONCE, false, once).getAnimFrame());
    }

    /** Vertices (x, y, z) after the pose, the quarter turn (x to z, z to -x) and the ground. */
    static void assertModel(int[][] expected, Model model) {
        assertArrayEquals(expected, new int[][] {model.verticesX, model.verticesY, model.verticesZ});
    }

    @Test
    void modelIsPosedAtTheCurrentFrame() {
        // Waits until the three frame sets are decoded, so the models can be posed.
        for (int file = 0; file < 3; file++) {
            AnimationData.ready(FRAMES | file);
        }
        AnimatedDynamicObject table = place(POSED, false, null);
        AnimatedDynamicObject skeletal = place(SKELETAL, false, null);
        // Frame 0 moves x to 10; the quarter turn puts old z in x and minus old x in z, so x 0 and
        // 64, z -10, and y follows the ground to 0 and 64.
        assertModel(new int[][] {{0, 64}, {0, 64}, {-10, -10}}, table.getModel());
        Client.loopCycle = 999 + 6;
        // Six cycles in is frame 1, the x 20 frame set.
        assertModel(new int[][] {{0, 64}, {0, 64}, {-20, -20}}, table.getModel());
        // Frame 6 of file 2 is x 60.
        assertModel(new int[][] {{0, 64}, {0, 64}, {-60, -60}}, skeletal.getModel());
        Client.loopCycle += 4;
        assertModel(new int[][] {{0, 64}, {0, 64}, {-100, -100}}, skeletal.getModel());
        // Object 2 names only 0xffff and state 7 is 0, so there is no model.
        assertNull(new AnimatedDynamicObject(2, 0, 10, 0, 10, 10, -1, false, null).getModel());
    }

    @Test
    void variantFollowsTheStateTheDefinitionNames() {
        AnimatedDynamicObject object = new AnimatedDynamicObject(3, 0, 10, 0, 10, 10, -1, false, null);
        // State 0 picks 0xffff, so nothing; state 1 picks object 1, model 0 unturned; state 2 is
        // past both entries.
        assertNull(object.getModel());
        client.states[STATE] = 1;
        assertModel(new int[][] {{0, 0}, {0, 0}, {0, 64}}, object.getModel());
        client.states[STATE] = 2;
        assertNull(object.getModel());
    }
}
