package app.dialogs;

/**
 * One row of an action list: its label and icon, an optional badge (-1 = none) and the tag its
 * click handler reads.
 */
public final class ActionItem {
    public CharSequence label;
    public int iconRes;
    public int badgeRes = -1;
    public Object tag;
}
