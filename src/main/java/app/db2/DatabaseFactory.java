/*
 * Declares a single factory method that builds a DatabaseHelper from a PermissionChecker.
 */
package app.db2;

import app.media2.PermissionChecker;

public interface DatabaseFactory {
    DatabaseHelper create2(PermissionChecker checker);
}
