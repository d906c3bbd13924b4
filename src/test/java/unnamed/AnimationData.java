package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

/**
 * Animation data in the project's formats (see FrameSet, Skeleton, KeyFrame, Model,
 * ObjectDefinition and AnimationSequence).
 */
final class AnimationData {
    /**
     * Curve kinds, written as a curve's first byte; ALPHA curves end up in the set's alphaGroups.
     */
    static final int ROTATE = 1;
    static final int TRANSLATE = 2;
    static final int ALPHA = 4;

    /** A keyframe curve: type, group, axis, then frame/value pairs. */
    static byte[] curve(int type, int group, int axis, float... keys) {
        return CacheFixtures.bytes(out -> {
            out.writeByte(type);
            out.writeByte(group);
            out.writeByte(axis);
            // Keys must come in frame/value pairs: with an odd count the loop reads past the end
            // of the array.
            out.writeShort(keys.length / 2);
            for (int i = 0; i < keys.length; i += 2) {
                // The frame is cut to an int and stored in 16 bits.
                out.writeShort((int) keys[i]);
                out.writeFloat(keys[i + 1]);
            }
        });
    }

    static byte[] frameSet(int skeletonId, byte[]... curves) {
        return CacheFixtures.bytes(out -> {
            // Only the skeleton id and the curve count vary; the other header fields are always
            // written as these constants.
            out.writeByte(1);
            out.writeShort(skeletonId);
            out.writeShort(0);
            out.writeShort(0);
            out.writeByte(0);
            out.writeShort(curves.length);
            for (byte[] curve : curves) {
                out.write(curve);
            }
        });
    }

    /** Bones with one bind pose each, a translation (x, y, z per bone); parent -1 for none. */
    static byte[] skeleton(boolean affine, int alphaCount, int[] parents, float[]... binds) {
        return CacheFixtures.bytes(out -> {
            out.writeShort(parents.length);
            out.writeShort(alphaCount);
            out.writeByte(1);
            out.writeByte(affine ? 1 : 0);
            for (int bone = 0; bone < parents.length; bone++) {
                // writeShort keeps the low 16 bits, so a parent of -1 is stored as 0xffff.
                out.writeShort(parents[bone] & 0xffff);
                out.writeShort(1);
                for (int row = 0; row < 4; row++) {
                    // An affine pose drops the fourth column: 12 floats per pose instead of 16.
                    for (int column = 0; column < (affine ? 3 : 4); column++) {
                        // Identity matrix with the bind translation in row 3, columns 0 to 2,
                        // which moved reads back from elements 12 to 14.
                        out.writeFloat(row == 3 && column < 3 ? binds[bone][column] : row == column ? 1 : 0);
                    }
                }
                for (int i = 0; i < 3; i++) {
                    out.writeFloat(0);
                }
            }
        });
    }

    /** Loads the frame sets (file i of group) and a skeleton (group skeletonId, file 0). */
    static void load(int group, byte[][] frameSets, int skeletonId, byte[] skeleton) {
        // Replaces the static stores, so each load discards the data of the one before.
        ArchiveStore.frameSetStore = CacheFixtures.archive(ArchiveStore.FRAME_SETS, Map.of(group, CacheFixtures.group(frameSets)));
        ArchiveStore.skeletonStore = CacheFixtures.archive(ArchiveStore.SKELETONS, Map.of(skeletonId, CacheFixtures.group(skeleton)));
    }

    static FrameSet ready(int id) {
        long end = System.currentTimeMillis() + 5000;
        // Status 0 means ready. The set may finish decoding later, so this polls and fails after 5
        // seconds.
        while (FrameSet.getStatus(id) != 0) {
            assertTrue(System.currentTimeMillis() < end, "frame set " + id + " not decoded");
            Thread.onSpinWait();
        }
        return FrameSet.loadFrameSet(id);
    }

    /** The point p moved by the bone's combined pose for bind pose 0. */
    static float[] moved(SkinnedPose bone, float... p) {
        float[] m = bone.getCombinedPose(0).elements;
        float[] q = new float[3];
        for (int i = 0; i < 3; i++) {
            // Row vector times matrix plus the translation row. It is rounded to 3 decimals so
            // exact float array comparisons hold.
            q[i] = Math.round((p[0] * m[i] + p[1] * m[4 + i] + p[2] * m[8 + i] + m[12 + i]) * 1000) / 1000f;
        }
        return q;
    }
}
