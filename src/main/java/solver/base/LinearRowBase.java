/*
 * Abstract type that only joins the DatabaseHelper and SolverRowListener interfaces.
 */
package solver.base;

import app.db2.DatabaseHelper;

import app.events.SolverRowListener;

public abstract class LinearRowBase implements DatabaseHelper, SolverRowListener {
}
