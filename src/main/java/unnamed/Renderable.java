package unnamed;

/**
 * Something in the scene that gives a model to draw.
 */
public abstract class Renderable extends DualNode {
    /**
     * Being a DualNode, a Renderable can also sit in a RequestQueue.
     */
    public abstract Model getModel();
}
