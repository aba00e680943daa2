package app.adapters;

/**
 * Told by a list adapter each time it has bound a row. A paged list uses it to load the next page.
 */
public interface ListItemCallback {
    default void onItemsBound() {
        onLoadMore();
    }

    default void onLoadMore() {
    }
}
