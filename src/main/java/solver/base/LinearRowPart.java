/*
 * Abstract type joining DatabaseHelper and SolverRowListener, with no members of its own.
 */
package solver.base;

import app.db2.DatabaseHelper;

import app.events.SolverRowListener;

public abstract class LinearRowPart implements DatabaseHelper, SolverRowListener {
}
