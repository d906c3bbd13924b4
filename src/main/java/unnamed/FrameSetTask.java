/*
 * Prepares one contiguous slice of a frame set's keyframe tasks, from startIndex inclusive to
 * endIndex exclusive, so decodeFrames can split the work across pool threads; call returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

public class FrameSetTask implements Callable {
    private final FrameSet frameSet;
    private final int startIndex;
    private final int endIndex;
    private final FrameTask[] frameTasks;

    public FrameSetTask(FrameSet set, int startIndex, int endIndex, FrameTask[] frameTasks) {
        this.frameSet = set;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.frameTasks = frameTasks;
    }

    public Void decodeRange() {
        for(int i = this.startIndex; i < this.endIndex; ++i) {
            this.frameTasks[i].apply();
        }
        return null;
    }

    public Object call() throws Exception {
        return this.decodeRange();
    }
}
