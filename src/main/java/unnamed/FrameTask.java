/*
 * Prepares one decoded keyframe and stores it back into its frame set: rotate keyframes go to
 * frameGroups and every other kind to alphaGroups, at the group index and axis slot. decodeFrames
 * must have allocated that slot array before this runs.
 */
package unnamed;

import java.util.concurrent.Callable;

public class FrameTask implements Callable {
    private final KeyFrame keyFrame;
    private final TransformType kind;
    private final Axis axis;
    private final int index;
    private final FrameSet frameSet;

    public FrameTask(FrameSet frameSet, KeyFrame keyFrame, TransformType kind, Axis axis, int index) {
        this.frameSet = frameSet;
        this.keyFrame = keyFrame;
        this.kind = kind;
        this.axis = axis;
        this.index = index;
    }

    public Void apply() {
        this.keyFrame.prepare();
        KeyFrame[][] groups;
        if (this.kind == TransformType.ROTATE) {
            groups = this.frameSet.frameGroups;
        } else {
            groups = this.frameSet.alphaGroups;
        }

        groups[this.index][this.axis.index()] = this.keyFrame;
        return null;
    }

    public Object call() throws Exception {
        return this.apply();
    }
}
