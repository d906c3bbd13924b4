/*
 * Loads an animation frame set and its skeleton from the archive, then decodes the keyframes on a
 * shared daemon thread pool. The constructor submits a decode task. That task reads each keyframe
 * header, files it into per-group slot arrays, and submits range tasks that prepare keyframes in
 * parallel. getStatus and isReady poll those futures, and the loaders cache a set once it loads.
 * When ready, applyTransform builds a bone matrix from rotation, scale and translation keyframes,
 * using the pose's bind values for absent slots.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FrameSet extends DualNode {
    /**
     * Set together with the executor; it also fixes how many ranges decodeFrames splits the
     * keyframe work into.
     */
    private static int processorCount;
    private boolean hasAlpha;
    /**
     * Indexed by skeleton bone group, then by slot: applyRotation reads slots 0-2,
     * applyTranslation 3-5 and applyScale 6-8. Only rotate-type keyframes are stored here.
     */
    public KeyFrame[][] frameGroups = null;
    private int frameFlags = 0;
    /**
     * Indexed by the skeleton's alpha group; holds every keyframe whose type is not rotate,
     * including codes read as none.
     */
    public KeyFrame[][] alphaGroups = null;
    public Skeleton skeleton;
    /**
     * Set by the constructor and cleared by isReady once the decode task has finished without
     * throwing.
     */
    private Future<Void> decodeFuture;
    /**
     * Filled by the decode task with one future per range task; set to null once all have
     * finished.
     */
    private List<Future<Void>> pendingFutures;
    /**
     * Shared by all frame sets and created by the first loadFrameSet(int, boolean) call that finds
     * both data and skeleton; the constructor needs it to exist already.
     */
    private static ThreadPoolExecutor executor;

    /**
     * Reads the version byte and skeleton id, loads the skeleton, and leaves the rest of the
     * stream for the decode task, which continues from the current offset. The swapped flag makes
     * the skeleton id the file index instead of the group index.
     */
    FrameSet(int id, boolean swapped) {
        // The high 16 bits of id pick the group and the low 16 bits pick the file.
        byte[] data = ArchiveStore.frameSetStore.getFile(id >> 16 & 0xffff, id & 0xffff);
        Buffer stream = new Buffer(data);
        int version = stream.readUnsignedByte();
        int skeletonId = stream.readUnsignedShort();
        byte[] skeletonData;

        if (swapped) {
            skeletonData = ArchiveStore.skeletonStore.getFile(0, skeletonId);
        } else {
            skeletonData = ArchiveStore.skeletonStore.getFile(skeletonId, 0);
        }
        skeleton = new Skeleton(skeletonId, skeletonData);
        pendingFutures = new ArrayList<>();
        // The stream is handed to the worker here, so nothing in the constructor may read from it
        // after this line.
        decodeFuture = executor.submit(new FrameDecodeTask(this, stream, version));
    }

    /**
     * Returns null until the set is fully decoded. getStatus has already cached a newly loaded
     * set, so the lookup below normally finds it.
     */
    public static FrameSet loadFrameSet(int id) {
        if (getStatus(id) != 0) {
            return null;
        }
        FrameSet fs = (FrameSet) CacheRegistry.cache.get(id);
        if (fs == null) {
            fs = loadFrameSet(id, false);
            if (fs != null) {
                CacheRegistry.cache.put(fs, id);
            }
        }
        return fs;
    }

    /**
     * Status 2 means the data or skeleton is missing, 1 means decoding is still running or has
     * failed, and 0 means ready. The first call starts the load and caches the result.
     */
    public static int getStatus(int id) {
        FrameSet fs = (FrameSet) CacheRegistry.cache.get(id);
        if (fs == null) {
            fs = loadFrameSet(id, false);
            if (fs != null) {
                CacheRegistry.cache.put(fs, id);
            }
        }
        if (fs == null) {
            return 2;
        } else  {
            return fs.isReady() ? 0 : 1;
        }
    }

    public boolean isReady() {
        // Both futures are cleared once done, so after the first true result this returns true
        // straight away. A set whose decode or prepare task threw is never ready.
        if (this.decodeFuture == null && this.pendingFutures == null) {
            return true;
        } else {
            // The decode task adds the range futures, so waiting for it first ensures the list is
            // complete before it is scanned.
            if (this.decodeFuture != null) {
                if (!this.decodeFuture.isDone()) {
                    return false;
                }
                try {
                    this.decodeFuture.get();
                } catch (Exception e) {
                    return false;
                }
                this.decodeFuture = null;
            }

            boolean allDone = true;

            for(int index = 0; index < this.pendingFutures.size(); ++index) {
                if (!this.pendingFutures.get(index).isDone()) {
                    allDone = false;
                } else {
                    try {
                        this.pendingFutures.get(index).get();
                    } catch (Exception e) {
                        return false;
                    }
                    // Stepping the index back after the removal keeps the next future from being
                    // skipped.
                    this.pendingFutures.remove(index);
                    --index;
                }
            }

            if (!allDone) {
                return false;
            } else {
                pendingFutures = null;
                return true;
            }
        }
    }

    /**
     * Returns null when the frame data or its skeleton is missing, or when construction throws.
     * The thread pool is created here the first time both are present.
     */
    public static FrameSet loadFrameSet(int id, boolean swapped) {
        byte[] data = ArchiveStore.frameSetStore.getFile(id >> 16 & 0xffff, id & 0xffff);
        if (data == null) {
            return null;
        } else {
            // The skeleton id is read from bytes 1 and 2 as a big-endian short. The constructor
            // reads the same bytes as the version byte followed by an unsigned short.
            int skeletonId = (data[1] & 255) << 8 | data[2] & 255;
            byte[] skeletonData;
            if (swapped) {
                skeletonData = ArchiveStore.skeletonStore.getFile(0, skeletonId);
            } else {
                skeletonData = ArchiveStore.skeletonStore.getFile(skeletonId, 0);
            }

            if (skeletonData == null) {
                return null;
            } else {
                if (executor == null) {
                    processorCount = Runtime.getRuntime().availableProcessors();
                    // With core size 0 and keep-alive 0, idle workers end. The queue holds
                    // processorCount * 100 + 100 tasks, e.g. 500 on four processors.
                    executor = new ThreadPoolExecutor(0, processorCount, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(processorCount * 100 + 100), new DaemonThreadFactory());
                }

                try {
                    return new FrameSet(id, swapped);
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }

    /**
     * Runs on a pool thread. The header is two skipped shorts, the flags byte and the keyframe
     * count. Each record then holds a type byte, a smart group index, an axis byte and the
     * keyframe body, read for the given version.
     */
    public void decodeFrames(Buffer buffer, int version) {
        buffer.readUnsignedShort();
        buffer.readUnsignedShort();
        this.frameFlags = buffer.readUnsignedByte();
        int frameCount = buffer.readUnsignedShort();
        this.frameGroups = new KeyFrame[this.skeleton.getBoneData().count()][];
        this.alphaGroups = new KeyFrame[this.skeleton.getAlphaCount()][];
        FrameTask[] tasks = new FrameTask[frameCount];

        for(int index = 0; index < frameCount; ++index) {
            int rawType = buffer.readUnsignedByte();
            TransformType frameType = EnumLookup.lookup(new TransformType[]{TransformType.NONE, TransformType.ROTATE, TransformType.TRANSLATE, TransformType.SCALE, TransformType.ALPHA, TransformType.COLOR}, rawType);
            // A code the lookup cannot map yields null and is treated as none, so it goes to
            // alphaGroups like every other non-rotate type.
            if (frameType == null) {
                frameType = TransformType.NONE;
            }

            int group = buffer.readUnsignedSmart();
            Axis axis = Axis.fromCode(buffer.readUnsignedByte());
            KeyFrame frame = new KeyFrame();
            frame.read(buffer, version);
            tasks[index] = new FrameTask(this, frame, frameType, axis, group);
            int size = frameType.slotCount();

            KeyFrame[][] groupList;
            if (TransformType.ROTATE == frameType) {
                groupList = this.frameGroups;
            } else {
                groupList = this.alphaGroups;
            }

            // The slot array is sized by the type of the first keyframe seen for that group; later
            // keyframes in the group reuse it and store at their axis index.
            if (groupList[group] == null) {
                groupList[group] = new KeyFrame[size];
            }
            // The keyframe is stored unprepared now; its FrameTask later prepares it and stores it
            // in the same slot again.
            groupList[group][axis.index()] = frame;
            if (TransformType.ALPHA == frameType) {
                hasAlpha = true;
            }
        }

        // spread the tasks evenly over one range per processor
        int perThread = frameCount / processorCount;
        // Example: 10 keyframes on 4 processors give perThread 2 and remainder 2, so the ranges
        // are [0,3), [3,6), [6,8) and [8,10).
        int remainder = frameCount % processorCount;
        int end = 0;

        for(int thread = 0; thread < processorCount; ++thread) {
            int start = end;
            end += perThread;
            if (remainder > 0) {
                ++end;
                --remainder;
            }

            // With fewer keyframes than processors perThread is 0, so the first empty range ends
            // the loop; e.g. 2 keyframes on 4 processors give two single-keyframe tasks.
            if (end == start) {
                break;
            }

            this.pendingFutures.add(executor.submit(new FrameSetTask(this, start, end, tasks)));
        }

    }

    public int getFlags() {
        return frameFlags;
    }

    public boolean hasAlphaGroups() {
        return this.hasAlpha;
    }

    /**
     * Composes rotation, then scale, into a pooled matrix and writes the translation into elements
     * 12-14. It hands the result to the pose, which marks its cached transforms dirty, and returns
     * the matrix to the pool. frameFlags is passed to the pose getters as the bone index whose
     * bind values fill absent slots.
     */
    public void applyTransform(int frame, SkinnedPose pose, int group, int id) {
        Matrix4 m = Matrix4.obtain();
        this.applyRotation(m, group, pose, frame);
        this.applyScale(m, group, pose, frame);
        this.applyTranslation(m, group, pose, frame);
        pose.setBindTransform(m);
        m.release();
    }

    void applyRotation(Matrix4 matrix, int group, SkinnedPose pose, int frame) {
        // When the group has no keyframes, or an axis has none, the pose's bind orientation angle
        // for that axis is used.
        float[] posArray = pose.getBoneOrientation(this.frameFlags);
        float ax = posArray[0];
        float ay = posArray[1];
        float az = posArray[2];
        if (null != this.frameGroups[group]) {
            KeyFrame fx = this.frameGroups[group][0];
            KeyFrame fy = this.frameGroups[group][1];
            KeyFrame fz = this.frameGroups[group][2];
            if (fx != null) {
                ax = fx.valueAt(frame);
            }

            if (fy != null) {
                ay = fy.valueAt(frame);
            }

            if (fz != null) {
                az = fz.valueAt(frame);
            }
        }

        Quaternion x = Quaternion.obtain();
        x.setAxisAngle(1.0F, 0.0F, 0.0F, ax);
        Quaternion y = Quaternion.obtain();
        y.setAxisAngle(0.0F, 1.0F, 0.0F, ay);
        Quaternion z = Quaternion.obtain();
        z.setAxisAngle(0.0F, 0.0F, 1.0F, az);
        Quaternion o = Quaternion.obtain();
        // The product order z, x, y sets the rotation order; changing it changes the resulting
        // orientation whenever more than one angle is nonzero.
        o.multiply(z);
        o.multiply(x);
        o.multiply(y);
        Matrix4 rot = Matrix4.obtain();
        rot.setRotation(o);
        matrix.multiply(rot);
        x.release();
        y.release();
        z.release();
        o.release();
        rot.release();
    }

    void applyTranslation(Matrix4 matrix, int group, SkinnedPose pose, int frame) {
        // Slots 3-5 override the pose's bind position per axis.
        float[] offset = pose.getBonePosition(this.frameFlags);
        float ox = offset[0];
        float oy = offset[1];
        float oz = offset[2];
        if (this.frameGroups[group] != null) {
            KeyFrame fx = this.frameGroups[group][3];
            KeyFrame fy = this.frameGroups[group][4];
            KeyFrame fz = this.frameGroups[group][5];
            if (fx != null) {
                ox = fx.valueAt(frame);
            }

            if (null != fy) {
                oy = fy.valueAt(frame);
            }

            if (null != fz) {
                oz = fz.valueAt(frame);
            }
        }

        // These are the elements SkinnedPose reads as a bone's position. They are written after
        // the rotation and scale products, replacing whatever those left there.
        matrix.elements[12] = ox;
        matrix.elements[13] = oy;
        matrix.elements[14] = oz;
    }

    void applyScale(Matrix4 matrix, int group, SkinnedPose pose, int frame) {
        // Slots 6-8 override the pose's bind scale per axis; the scale matrix is multiplied in
        // after the rotation.
        float[] scaleArray = pose.getBoneScale(this.frameFlags);
        float ax = scaleArray[0];
        float ay = scaleArray[1];
        float az = scaleArray[2];
        if (this.frameGroups[group] != null) {
            KeyFrame fx = this.frameGroups[group][6];
            KeyFrame fy = this.frameGroups[group][7];
            KeyFrame fz = this.frameGroups[group][8];
            if (fx != null) {
                ax = fx.valueAt(frame);
            }

            if (fy != null) {
                ay = fy.valueAt(frame);
            }

            if (fz != null) {
                az = fz.valueAt(frame);
            }
        }

        Matrix4 scalem = Matrix4.obtain();
        scalem.setScale(ax, ay, az);
        matrix.multiply(scalem);
        scalem.release();
    }
}
