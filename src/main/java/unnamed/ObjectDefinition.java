package unnamed;

// TODO(animation helper)
public class ObjectDefinition extends DualNode {
    public int width = 1;
    public int length = 1;
    public int[] transforms;

    public static ObjectDefinition lookup(int id) {
        return null;
    }

    public ObjectDefinition transform() {
        return null;
    }

    public Model getAnimatedModel(int type, int orientation, int[][] heights, int worldX, int height, int worldY,
            AnimationSequence sequence, int frame) {
        return null;
    }
}
