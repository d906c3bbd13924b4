package unnamed;

/**
 * A link in a circular list (NodeHashTable bucket or NodeDeque), identified by key.
 */
public class Node {
    public long key;
    Node previous;
    Node next;

    /**
     * Takes the node out of whatever list holds it; a node in no list is left as it is.
     */
    public void remove() {
        // A node in no list has next null. Both links are cleared so the node can be inserted
        // again.
        if (next != null) {
            next.previous = previous;
            previous.next = next;
            next = null;
            previous = null;
        }
    }
}
