package timeline;

/**
 * Marks the owner of a progress bar that shows the current time above its cursor; the bar reads
 * the owner's duration to label it.
 */
public interface ProgressTitleShowAble {
}
