package unnamed;

import com.fenrobex.Client;

/**
 * A kind of scenery. Read from configStore, group GROUP, file = id: width and length in tiles (1
 * byte each), model count (1 byte) and per model its object type (1 byte) and model id (2 bytes),
 * then the transform count (1 byte, 0 for none) and per transform an object id (2 bytes, 0xffff
 * for -1: nothing shown), then, when it has transforms, the id of the client state whose value
 * picks the transform (2 bytes, an index into Client.states).
 */
public class ObjectDefinition {
    public static final int GROUP = 0;
    public int width;
    public int length;
    private final int[] modelTypes;
    private final int[] modelIds;
    /** The variants of this object, chosen by transform(); null when it has none. */
    public int[] transforms;
    /** The client state that picks the variant. */
    private int state;

    /**
     * Null when the archive lacks it.
     */
    public static ObjectDefinition lookup(int id) {
        byte[] data = ArchiveStore.configStore.getFile(GROUP, id);
        return data == null ? null : new ObjectDefinition(new Buffer(data));
    }

    private ObjectDefinition(Buffer buffer) {
        width = buffer.readUnsignedByte();
        length = buffer.readUnsignedByte();
        // One byte, so an object has from 0 to 255 models.
        modelTypes = new int[buffer.readUnsignedByte()];
        modelIds = new int[modelTypes.length];
        for (int i = 0; i < modelTypes.length; i++) {
            modelTypes[i] = buffer.readUnsignedByte();
            modelIds[i] = buffer.readUnsignedShort();
        }
        int count = buffer.readUnsignedByte();
        if (count > 0) {
            transforms = new int[count];
            for (int i = 0; i < count; i++) {
                int id = buffer.readUnsignedShort();
                // 0xffff, the largest 2-byte value, is kept as -1 for a variant that shows
                // nothing.
                transforms[i] = id == 0xffff ? -1 : id;
            }
            // state is read only when there are transforms; otherwise it stays 0.
            state = buffer.readUnsignedShort();
        }
    }

    /**
     * The variant at the current value of the client state this object names; null when that
     * variant is -1 or the value is past the list.
     */
    public ObjectDefinition transform() {
        // Call only when transforms is non-null; an object without transforms fails here.
        int value = Client.instance.states[state];
        // A state value past either end gives -1, the same as an empty variant.
        int id = value >= 0 && value < transforms.length ? transforms[value] : -1;
        return id == -1 ? null : lookup(id);
    }

    /**
     * The model of this object for the type, posed at frame of the sequence (if any), turned by
     * orientation quarter turns and bent to the ground around (worldX, worldY), where it is drawn
     * at the given height. A skeletal sequence poses through its frame set at that frame, a frame
     * table through the frame set frameIds names for that frame, at its frame 0; a frame set still
     * loading leaves the model unposed. Null when the object has no model for the type.
     */
    public Model getAnimatedModel(int type, int orientation, int[][] heights, int worldX, int height, int worldY,
            AnimationSequence sequence, int frame) {
        Model model = null;
        // There is no break, so when several models share the type the last match is kept; each
        // earlier match is loaded and then dropped.
        for (int i = 0; i < modelTypes.length; i++) {
            if (modelTypes[i] == type) {
                model = Model.load(modelIds[i]);
            }
        }
        if (model == null) {
            return null;
        }
        if (sequence != null) {
            boolean skeletal = sequence.isSkeletal();
            // A frame table names one frame set per frame, so frame picks the set and the set is
            // posed at its frame 0.
            FrameSet frameSet = FrameSet.loadFrameSet(skeletal ? sequence.skeletalId : sequence.frameIds[frame]);
            if (frameSet != null) {
                model.animate(frameSet, skeletal ? frame : 0);
            }
        }
        // Turning comes before contour so the ground is sampled under the turned vertices.
        model.rotate(orientation);
        model.contour(heights, worldX, height, worldY);
        return model;
    }
}
