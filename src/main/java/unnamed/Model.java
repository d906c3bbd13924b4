package unnamed;

// TODO(animation helper)
public class Model extends Renderable {
    @Override
    public Model getModel() {
        return this;
    }
}
