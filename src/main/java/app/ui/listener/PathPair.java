/*
 * Mutable pair of a source and a target string, both null until assigned.
 */
package app.ui.listener;

public final class PathPair {
    public String source;
    public String target;
}
