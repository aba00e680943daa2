package chat;

import java.util.List;

import model.CategoryItem;

/**
 * What the conversation list shows besides the threads: the category labels and the app title.
 */
public final class ChatData {
    public List<CategoryItem> categories;
    public String title;

    /** The label of a category id, or "" when unknown. */
    public String categoryLabel(int id) {
        if (categories != null) {
            for (CategoryItem item : categories) {
                if (item.id == id) return item.label;
            }
        }
        return "";
    }
}
