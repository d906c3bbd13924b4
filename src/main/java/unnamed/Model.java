package unnamed;

/**
 * Vertices, each moved by the skeleton bone its group names. Read from modelStore, group = model
 * id, file 0: vertex count (2 bytes), then per vertex x, y and z (4 bytes each) and its bone (2
 * bytes).
 */
public class Model extends Renderable {
    public final int vertexCount;
    public final int[] verticesX;
    public final int[] verticesY;
    public final int[] verticesZ;
    public final int[] vertexGroups;

    /**
     * A new copy of the model each call; null when the archive lacks it.
     */
    public static Model load(int id) {
        // Each call parses the data anew, so animate, rotate and contour change only this copy.
        byte[] data = ArchiveStore.modelStore.getFile(id, 0);
        return data == null ? null : new Model(new Buffer(data));
    }

    private Model(Buffer buffer) {
        vertexCount = buffer.readUnsignedShort();
        verticesX = new int[vertexCount];
        verticesY = new int[vertexCount];
        verticesZ = new int[vertexCount];
        vertexGroups = new int[vertexCount];
        for (int i = 0; i < vertexCount; i++) {
            verticesX[i] = buffer.readInt();
            verticesY[i] = buffer.readInt();
            verticesZ[i] = buffer.readInt();
            vertexGroups[i] = buffer.readUnsignedShort();
        }
    }

    /**
     * Poses every bone of the frame set's skeleton at frame, then moves each vertex by its bone's
     * combined pose for the bind pose the frame set's flags pick.
     */
    void animate(FrameSet frameSet, int frame) {
        // Every bone is posed before any vertex moves, since each vertex reads its bone's combined
        // pose.
        SkinnedPose[] bones = frameSet.skeleton.getBoneData().poses;
        for (int bone = 0; bone < bones.length; bone++) {
            frameSet.applyTransform(frame, bones[bone], bone, frameSet.getFlags());
        }
        for (int i = 0; i < vertexCount; i++) {
            // Each vertexGroups value must index bones; a value past the end throws.
            float[] m = bones[vertexGroups[i]].getCombinedPose(frameSet.getFlags()).elements;
            int x = verticesX[i];
            int y = verticesY[i];
            int z = verticesZ[i];
            // Row-vector product as in Matrix4, with elements 12 to 14 added as translation and
            // each result rounded to the nearest unit.
            verticesX[i] = Math.round(x * m[0] + y * m[4] + z * m[8] + m[12]);
            verticesY[i] = Math.round(x * m[1] + y * m[5] + z * m[9] + m[13]);
            verticesZ[i] = Math.round(x * m[2] + y * m[6] + z * m[10] + m[14]);
        }
    }

    /**
     * Turns the model by quarter turns about the vertical axis: each takes x to z and z to -x.
     */
    void rotate(int quarterTurns) {
        // Masking with 3 keeps 0 to 3 turns; a count of -1 becomes 3.
        for (int turn = 0; turn < (quarterTurns & 3); turn++) {
            for (int i = 0; i < vertexCount; i++) {
                int x = verticesX[i];
                verticesX[i] = verticesZ[i];
                // Example: (1, 0, 2) becomes (2, 0, -1).
                verticesZ[i] = -x;
            }
        }
    }

    /**
     * Bends the model to the ground: each vertex rises by the ground height under it (heights at
     * tile corners, a tile 128 units, the model centred on worldX, worldY), less the height the
     * model is drawn at.
     */
    void contour(int[][] heights, int worldX, int height, int worldY) {
        for (int i = 0; i < vertexCount; i++) {
            int x = verticesX[i] + worldX;
            int z = verticesZ[i] + worldY;
            // Shifting by 7 gives the 128-unit tile, and masking with 127 gives the offset inside
            // it.
            int tileX = x >> 7;
            int tileZ = z >> 7;
            int fx = x & 127;
            int fz = z & 127;
            // heights must have an entry at tileX + 1 and tileZ + 1. Example: corner heights 0 and
            // 128 with fx 32 give 32.
            int south = heights[tileX][tileZ] * (128 - fx) + heights[tileX + 1][tileZ] * fx >> 7;
            int north = heights[tileX][tileZ + 1] * (128 - fx) + heights[tileX + 1][tileZ + 1] * fx >> 7;
            verticesY[i] += (south * (128 - fz) + north * fz >> 7) - height;
        }
    }

    @Override
    public Model getModel() {
        return this;
    }
}
