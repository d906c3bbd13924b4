package unnamed;

/**
 * The bones a frame set animates, each a SkinnedPose linked to its parent. Data: bone count (2
 * bytes), alpha group count (2 bytes), bind pose count (1 byte), matrix form (1 byte: 1 affine,
 * 0 full, see Matrix4), then per bone its parent index (2 bytes, 0xffff for none) and its
 * SkinnedPose record: the pose count again (2 bytes), then per bind pose a matrix and three
 * floats. A frame set's flags byte picks the bind pose.
 */
public class Skeleton {
    private final Bones bones;
    private final int alphaCount;

    public Skeleton(int id, byte[] data) {
        Buffer buffer = new Buffer(data);
        // The array length is the bone count; parents are linked only after every bone is read,
        // since a parent may come later in the data.
        SkinnedPose[] poses = new SkinnedPose[buffer.readUnsignedShort()];
        alphaCount = buffer.readUnsignedShort();
        int poseCount = buffer.readUnsignedByte();
        boolean affine = buffer.readUnsignedByte() == 1;
        int[] parents = new int[poses.length];
        for (int i = 0; i < poses.length; i++) {
            parents[i] = buffer.readUnsignedShort();
            poses[i] = new SkinnedPose(poseCount, buffer, affine);
        }
        for (int i = 0; i < poses.length; i++) {
            // 0xffff marks a root; any other parent index must be below the bone count or the
            // lookup throws.
            if (parents[i] != 0xffff) {
                poses[i].parent = poses[parents[i]];
            }
        }
        bones = new Bones(poses);
    }

    public Bones getBoneData() {
        return bones;
    }

    /**
     * How many alpha groups (the groups of the kinds other than ROTATE) a frame set may key.
     */
    public int getAlphaCount() {
        return alphaCount;
    }

    /**
     * The bones by index, the group index of a frame set's bone curves and of a model's vertices.
     */
    public static class Bones {
        public final SkinnedPose[] poses;

        Bones(SkinnedPose[] poses) {
            this.poses = poses;
        }

        public int count() {
            return poses.length;
        }
    }
}
