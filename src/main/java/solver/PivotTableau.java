/*
 * A solver row holding up to size variables, each carrying nine float values that act as a
 * multi-level key compared from index 8 down. getPivotCandidate picks the non-excluded variable
 * whose values compare smallest, provided its highest nonzero value is negative. updateFromRow
 * substitutes another row's defining variable into this row, scaling and adding values and
 * dropping entries whose values all cancel. addVariable and removeVariable keep each variable's
 * inTableau flag in step with membership, and addVariable also registers this row with the
 * variable.
 */
package solver;

import app.listeners.BillingClientWrapper;

import app.support.FileComparator;

import java.util.Arrays;

public final class PivotTableau extends LinearRow {

    /**
     * Only the first size slots of variables are live; later slots hold stale references.
     */
    public int size;
    public SolverVariable[] variables;
    public SolverVariable[] sortedVariables;
    /**
     * Used as a cursor: methods set helper.variable before reading values through it.
     */
    public VariableHelper helper;

    @Override
    public SolverVariable getPivotCandidate(final boolean[] excluded) {
        // excluded is indexed by variable id, so it must be longer than every id in the row. Ties
        // keep the earlier variable.
        int candidate = -1;
        int i = 0;
        while (i < this.size) {
            final SolverVariable solverVariable = this.variables[i];
            if (!excluded[solverVariable.id]) {
                this.helper.variable = solverVariable;
                if (candidate == -1) {
                    // the last non-zero value decides: negative makes it the candidate
                    for (int j = 8; j >= 0; --j) {
                        final float value = this.helper.variable.values[j];
                        if (value > 0.0f) {
                            break;
                        }
                        if (value < 0.0f) {
                            candidate = i;
                            break;
                        }
                    }
                } else {
                    // compare against the current candidate, starting from the last value
                    final SolverVariable best = this.variables[candidate];
                    int k = 8;
                scan:
                    while (k >= 0) {
                        final float bestValue = best.values[k];
                        final float value = this.helper.variable.values[k];
                        equal:
                        {
                            if (value == bestValue) {
                                break equal;
                            }
                            if (value < bestValue) {
                                candidate = i;
                            }
                            break scan;
                        }
                        --k;
                        continue scan;
                    }
                }
            }
            ++i;
        }
        // Null when the row is empty or no non-excluded variable has a negative highest nonzero
        // value.
        if (candidate == -1) {
            return null;
        }
        return this.variables[candidate];
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public final void updateFromRow(final SolverSystem solverSystem, final LinearRow row, final boolean flag) {
        // A row with no defining variable contributes nothing.
        if (row.variable == null) {
            return;
        }
        final RowEntries entries = row.entries;
        for (int count = entries.getSize(), i = 0; i < count; ++i) {
            final SolverVariable variable = entries.getVariable(i);
            final float value = entries.getValue(i);
            this.helper.variable = variable;
            // Present variables accumulate; new ones get the scaled values outright and are then
            // added. Sums below 1e-4 in magnitude snap to 0, e.g. 0.5 + 1 × -0.5 = 0.
            if (variable.inTableau) {
                int allZero = 1;
                for (int j = 0; j < 9; ++j) {
                    final float[] values = this.helper.variable.values;
                    final float sum = values[j] + row.variable.values[j] * value;
                    values[j] = sum;
                    if (Math.abs(sum) < 1.0E-4f) {
                        this.helper.variable.values[j] = 0.0f;
                    } else {
                        allZero = 0;
                    }
                }
                // every value cancelled out, so the variable leaves the row
                if (allZero != 0) {
                    // Removal goes through helper.row, not necessarily this row.
                    this.helper.row.removeVariable(this.helper.variable);
                }
            } else {
                for (int k = 0; k < 9; ++k) {
                    final float rowValue = row.variable.values[k];
                    if (rowValue != 0.0f) {
                        float scaled;
                        if (Math.abs(scaled = rowValue * value) < 1.0E-4f) {
                            scaled = 0.0f;
                        }
                        this.helper.variable.values[k] = scaled;
                    } else {
                        this.helper.variable.values[k] = 0.0f;
                    }
                }
                this.addVariable(variable);
            }
            // The constant gains the substituted row's constant times the same coefficient.
            this.constantValue += row.constantValue * value;
        }
        // The substituted variable is removed last, after its row has been expanded into this one.
        this.removeVariable(row.variable);
    }

    /**
     * There is no duplicate check; updateFromRow adds only variables whose inTableau flag is
     * false.
     */
    public final void addVariable(final SolverVariable solverVariable) {
        ++this.size;
        if (this.size > this.variables.length) {
            // When full, variables doubles. sortedVariables is then sized from the already grown
            // array, e.g. capacity 8 becomes 16 and 32.
            this.variables = Arrays.copyOf(this.variables, this.variables.length * 2);
            this.sortedVariables = Arrays.copyOf(this.variables, this.variables.length * 2);
        }
        this.variables[this.size - 1] = solverVariable;
        // Sorting with FileComparator(26) happens only when the new variable's id is below the
        // previous last one's; appending in ascending id order skips it.
        if (this.size > 1 && this.variables[this.size - 2].id > solverVariable.id) {
            for (int i = 0; i < this.size; ++i) {
                this.sortedVariables[i] = this.variables[i];
            }
            Arrays.sort(this.sortedVariables, 0, this.size, new FileComparator(26));
            for (int j = 0; j < this.size; ++j) {
                this.variables[j] = this.sortedVariables[j];
            }
        }
        solverVariable.inTableau = true;
        solverVariable.addRow(this);
    }

    /**
     * Later entries shift left to keep their order; a variable not present is ignored.
     */
    public final void removeVariable(final SolverVariable solverVariable) {
        for (int i = 0; i < this.size; ++i) {
            if (this.variables[i] == solverVariable) {
                for (int j = i; j < this.size - 1; ++j) {
                    this.variables[j] = this.variables[j + 1];
                }
                --this.size;
                solverVariable.inTableau = false;
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // Sets helper.variable for each entry as a side effect of printing.
        String string = " goal -> (" + this.constantValue + ") : ";
        for (int i = 0; i < this.size; ++i) {
            this.helper.variable = this.variables[i];
            string = string + this.helper + " ";
        }
        return string;
    }

    public PivotTableau(final BillingClientWrapper wrapper) {
        super(wrapper);
    }
}
