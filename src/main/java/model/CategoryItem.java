package model;

/**
 * A feedback category: its id (1-based, as sent to the server) and its label.
 */
public final class CategoryItem {
    public int id;
    public String label;
}
