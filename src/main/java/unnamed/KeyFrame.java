package unnamed;

/**
 * One curve of a frame set: values at key frames, linear in between and held before the first
 * key and after the last.
 */
public class KeyFrame {
    private int[] keyFrames;
    private float[] keyValues;
    private float[] values;

    /**
     * The layout (every version so far): key count (2 bytes), then per key its frame (2 bytes,
     * rising) and its value (float).
     */
    public void read(Buffer buffer, int version) {
        int count = buffer.readUnsignedShort();
        keyFrames = new int[count];
        keyValues = new float[count];
        for (int i = 0; i < count; i++) {
            keyFrames[i] = buffer.readUnsignedShort();
            keyValues[i] = buffer.readFloat();
        }
    }

    /**
     * Fills the value of every frame from 0 to the last key, which valueAt then looks up.
     */
    public void prepare() {
        // Needs at least one key. The table ends at the last key's frame, and valueAt holds that
        // value for any later frame.
        int last = keyFrames[keyFrames.length - 1];
        float[] table = new float[last + 1];
        int key = 0;
        for (int frame = 0; frame <= last; frame++) {
            // Frames rise and frame never passes the last key, so key stays in bounds.
            while (keyFrames[key] < frame) {
                key++;
            }
            // A key index of 0 here means frame is at or before the first key, which holds the
            // first value.
            if (key == 0 || keyFrames[key] == frame) {
                table[frame] = keyValues[key];
            } else {
                // Example: keys at frame 10 (value 2) and frame 20 (value 4) give 3 at frame 15.
                float step = (float) (frame - keyFrames[key - 1]) / (keyFrames[key] - keyFrames[key - 1]);
                table[frame] = keyValues[key - 1] + (keyValues[key] - keyValues[key - 1]) * step;
            }
        }
        values = table;
    }

    public float valueAt(int frame) {
        return values[Math.max(0, Math.min(frame, values.length - 1))];
    }
}
