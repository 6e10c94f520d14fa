package unnamed;

/**
 * A search node: path cost, graph node, parent node and depth. The PathFinder argument is not
 * stored.
 */
final class Cell {

    public int cost;
    public int node;
    public int parent;
    public byte depth;

    public Cell(PathFinder pf, int cost, int node, int parent, byte depth) {
        this.cost = cost;
        this.node = node;
        this.parent = parent;
        this.depth = depth;
    }

    /**
     * Copies each field from the other cell.
     */
    public Cell(PathFinder pf, Cell other) {
        cost = other.cost;
        node = other.node;
        parent = other.parent;
        depth = other.depth;
    }
}
