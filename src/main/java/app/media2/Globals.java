/*
 * Holds a single PermissionChecker, created when the class loads, in a static field.
 */
package app.media2;

public abstract class Globals {

    public static final PermissionChecker instance = new PermissionChecker();
}
