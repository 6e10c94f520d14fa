package unnamed;

/**
 * A grid position (column, row, layer) with a kind byte. The PathFinder argument is not stored.
 */
final class Cell {

    public int column;
    public int row;
    public int layer;
    public byte kind;

    public Cell(PathFinder pf, int column, int row, int layer, byte kind) {
        this.column = column;
        this.row = row;
        this.layer = layer;
        this.kind = kind;
    }

    /**
     * Copies each field from the other cell.
     */
    public Cell(PathFinder pf, Cell other) {
        column = other.column;
        row = other.row;
        layer = other.layer;
        kind = other.kind;
    }
}
