/*
 * Runs a frame set's keyframe decode as a Callable so the executor can do it off the caller's
 * thread; call passes the stream and format version through and yields null.
 */
package unnamed;

import java.util.concurrent.Callable;

public class FrameDecodeTask implements Callable {
    private final FrameSet frameSet;
    private final Buffer stream;
    private final int version;

    public FrameDecodeTask(FrameSet frameSet, Buffer stream, int version) {
        this.frameSet = frameSet;
        this.stream = stream;
        this.version = version;
    }

    public Void decode() {
        this.frameSet.decodeFrames(stream, this.version);
        return null;
    }

    public Object call() throws Exception {
        return this.decode();
    }
}
