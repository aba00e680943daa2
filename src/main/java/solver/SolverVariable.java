/*
 * A solver variable that records which rows reference it, a constant once set, and nine float
 * values used by PivotTableau. Rows are stored in an array that doubles when full. updateRows and
 * releaseRows push a new constant or a substituted row into every registered row and then empty
 * the list. reset returns the object to its initial state so it can be reused.
 */
package solver;

import androidx.constraintlayout.solver.SolverVariable$Type;

import java.util.Arrays;

public final class SolverVariable {

    /**
     * Set and cleared by PivotTableau's addVariable and removeVariable; updateFromRow reads it to
     * tell membership.
     */
    public boolean inTableau;
    public float constant;
    public int id;
    public int index;
    public int usageCount;
    public boolean constantSet;
    /**
     * Starts with 16 slots; only the first rowCount entries are valid.
     */
    public LinearRow[] rows;
    public int rowCount;
    public int rowCapacity;

    public final float[] weights = new float[9];

    public final float[] values = new float[9];

    public SolverVariable$Type type;

    public SolverVariable(final SolverVariable$Type type) {
        this.id = -1;
        this.index = -1;
        this.usageCount = 0;
        this.constantSet = false;
        this.rows = new LinearRow[16];
        this.rowCount = 0;
        this.rowCapacity = 0;
        this.type = type;
    }

    /**
     * Matches by identity, so a row appears at most once. A full array doubles, e.g. from 16 to 32
     * slots.
     */
    public final void addRow(final LinearRow row) {
        for (int i = 0; i < this.rowCount; ++i) {
            if (this.rows[i] == row) {
                return;
            }
        }
        if (this.rowCount >= this.rows.length) {
            this.rows = Arrays.copyOf(this.rows, this.rows.length * 2);
        }
        this.rows[this.rowCount] = row;
        ++this.rowCount;
    }

    /**
     * Later rows shift left to keep their order; a row not present is ignored.
     */
    public final void removeRow(final LinearRow row) {
        for (int i = 0; i < this.rowCount; ++i) {
            if (this.rows[i] == row) {
                for (int j = i; j < this.rowCount - 1; ++j) {
                    this.rows[j] = this.rows[j + 1];
                }
                --this.rowCount;
                return;
            }
        }
    }

    public final void reset() {
        this.type = SolverVariable$Type.UNKNOWN;
        this.usageCount = 0;
        this.id = -1;
        this.index = -1;
        this.constant = 0.0f;
        this.constantSet = false;
        // Nulling the used slots drops references to rows; the array keeps any capacity it has
        // grown to.
        for (int i = 0; i < this.rowCount; ++i) {
            this.rows[i] = null;
        }
        this.rowCount = 0;
        this.rowCapacity = 0;
        this.inTableau = false;
        Arrays.fill(this.values, 0.0f);
    }

    @Override
    public final String toString() {
        // Prints -1 for a fresh or reset variable.
        return "" + this.id;
    }

    public final void updateRows(final SolverSystem solverSystem, final float constant) {
        this.constant = constant;
        this.constantSet = true;
        this.index = -1;
        // The count is read once, so the loop covers exactly the rows registered when the call
        // began.
        for (int rowCount = this.rowCount, i = 0; i < rowCount; ++i) {
            this.rows[i].updateFromVariable(solverSystem, this, false);
        }
        this.rowCount = 0;
    }

    public final void releaseRows(final SolverSystem solverSystem, final LinearRow row) {
        for (int rowCount = this.rowCount, i = 0; i < rowCount; ++i) {
            // Each registered row substitutes the given row through updateFromRow before the list
            // is emptied.
            this.rows[i].updateFromRow(solverSystem, row, false);
        }
        this.rowCount = 0;
    }
}
