package app.adapters;

/**
 * One row of the more-apps list: icon, name, description and the app's package. type is 1 when
 * the package is installed (a tap launches it), 0 when a tap opens its store page.
 */
public final class MenuItemInfo {
    public final int iconRes;
    public final String title;
    public final int descriptionRes;
    public final String packageName;
    public int type;

    public MenuItemInfo(int iconRes, String title, int descriptionRes, String packageName) {
        this.iconRes = iconRes;
        this.title = title;
        this.descriptionRes = descriptionRes;
        this.packageName = packageName;
    }
}
