/*
 * Result of one cell's classification: its grid position, whether it is occupied, and its angle in
 * degrees.
 */
package app.grid;

public class GridCell {

    public boolean occupied = false;
    public double angle = 0;
    public GridCell() {

    }
    public GridCell(int row,int col) {
        this.row = row;
        this.column = col;
    }

    public int row;
    public int column;
}
