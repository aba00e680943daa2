package range;

/**
 * A view that shows the time titles of a progress bar (MyProgressView asks it for the duration).
 */
public interface ProgressTitleShowable {
}
