package unnamed;

// TODO(3D helper): textures from the archives.
public class TextureProvider {
    public int[] texels(int id) {
        return null;
    }

    public int shadeLevel(int id) {
        return 0;
    }

    public boolean isPerspective(int id) {
        return false;
    }

    public boolean isOpaque(int id) {
        return true;
    }
}
