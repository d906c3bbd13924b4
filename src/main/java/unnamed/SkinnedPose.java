/*
 * Holds one pose's bone matrices with derived per-bone position, orientation and scale. It also
 * holds a current bind transform, whose world matrices are recomputed lazily through an optional
 * parent pose. The constructor reads a header short and then one record per bone. setBindTransform
 * marks cached results dirty, and getCombinedPose then combines a bone's inverted local matrix
 * with the local root chain.
 */
package unnamed;

public class SkinnedPose {
    private boolean needsCombine;
    private boolean needsLocal;
    private Matrix4 localTransform;
    private Matrix4 combinedTransform;
    private Matrix4 bindTransform;
    private Matrix4[] localCache;
    private Matrix4[] combinedCache;
    private float[][] bonePositions;
    private float[][] boneOrientations;
    private float[][] boneScales;
    private float[][] boneOffsets;
    private final Matrix4[] bones;
    public SkinnedPose parent;
    final int boneCount;

    public SkinnedPose(int count, Buffer buffer, boolean affine) {
        this.needsCombine = true;
        this.needsLocal = true;
        this.localTransform = new Matrix4();
        this.combinedTransform = new Matrix4();
        this.bindTransform = new Matrix4();
        // The first short fills boneCount, but every per-bone array is sized by the count
        // argument.
        this.boneCount = buffer.readUnsignedShort();
        this.bones = new Matrix4[count];
        this.localCache = new Matrix4[this.bones.length];
        this.combinedCache = new Matrix4[this.bones.length];
        this.boneOffsets = new float[this.bones.length][3];
        
        // Each bone record is a matrix read by Matrix4 with the affine flag, followed by three
        // floats kept in boneOffsets.
        for(int i = 0; i < this.bones.length; ++i) {
            this.bones[i] = new Matrix4(buffer, affine);
            this.boneOffsets[i][0] = buffer.readFloat();
            this.boneOffsets[i][1] = buffer.readFloat();
            this.boneOffsets[i][2] = buffer.readFloat();
        }

        this.computeBindPose();
    }

    /**
     * Orientation is the translation part of the inverted bone matrix, position is elements 12-14
     * of the bone itself, and scale comes from the bone's getScale. One pooled matrix is reused
     * for every inversion.
     */
    private void computeBindPose() {
        this.bonePositions = new float[this.bones.length][3];
        this.boneOrientations = new float[this.bones.length][3];
        this.boneScales = new float[this.bones.length][3];
        Matrix4 work = Matrix4.obtain();

        for(int i = 0; i < this.bones.length; ++i) {
            Matrix4 bone = getBone(i);
            work.set(bone);
            work.invert();
            this.boneOrientations[i] = work.getTranslation();
            this.bonePositions[i][0] = bone.elements[12];
            this.bonePositions[i][1] = bone.elements[13];
            this.bonePositions[i][2] = bone.elements[14];
            this.boneScales[i] = bone.getScale();
        }

        work.release();
    }

    private Matrix4 getBone(int i) {
        return this.bones[i];
    }

    /**
     * Caches the bone matrix times the parent pose's matrix for the same bone index, recursing up
     * the parent chain. Nothing clears this cache, so later parent changes never reach it.
     */
    private Matrix4 getLocalTransform(int i) {
        if (null == this.localCache[i]) {
            this.localCache[i] = new Matrix4(this.getBone(i));
            if (null != this.parent) {
                this.localCache[i].multiply(this.parent.getLocalTransform(i));
            } else {
                this.localCache[i].multiply(Matrix4.IDENTITY);
            }
        }

        return this.localCache[i];
    }

    /**
     * Holds the inverse of the local bone transform, cached the same way and for as long.
     */
    private Matrix4 getCombinedTransform(int i) {
        if (null == this.combinedCache[i]) {
            this.combinedCache[i] = new Matrix4(this.getLocalTransform(i));
            this.combinedCache[i].invert();
        }

        return this.combinedCache[i];
    }

    void setBindTransform(Matrix4 matrix) {
        this.bindTransform.set(matrix);
        this.needsLocal = true;
        this.needsCombine = true;
    }

    private Matrix4 getBindTransform() {
        return this.bindTransform;
    }

    /**
     * When dirty, rebuilds this pose's bind transform times its parent's local root. Only this
     * pose's own setBindTransform marks it dirty, not a parent's. A StackOverflowError from a too
     * deep or circular parent chain is printed, and the matrix is returned as it stands.
     */
    private Matrix4 getLocalRoot() {
        try {
            if (this.needsLocal) {
                this.localTransform.set(this.getBindTransform());
                if (this.parent != null) {
                    this.localTransform.multiply(this.parent.getLocalRoot());
                }

                this.needsLocal = false;
            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        return this.localTransform;
    }

    /**
     * The first call after setBindTransform computes for bone i and clears the flag. Later calls
     * return that same matrix, whatever index they pass, until the bind transform is set again.
     */
    public Matrix4 getCombinedPose(int i) {
        if (this.needsCombine) {
            this.combinedTransform.set(this.getCombinedTransform(i));
            this.combinedTransform.multiply(this.getLocalRoot());
            this.needsCombine = false;
        }

        return this.combinedTransform;
    }

    /**
     * Indexed by bone; FrameSet passes its flags byte here as the index.
     */
    float[] getBonePosition(int i) {
        return this.bonePositions[i];
    }

    float[] getBoneOrientation(int i) {
        return this.boneOrientations[i];
    }

    float[] getBoneScale(int i) {
        return this.boneScales[i];
    }
}
