/*
 * List entry holding a name, a path, an optional package name, a size text, an icon and two view
 * flags, showArrow and selected. canSelected decides whether the entry may be picked, and equals
 * and hashCode compare all seven fields.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import java.util.Objects;

public class Directory {

    /**
     * Name of the parent-folder entry; canSelected refuses any entry with this name.
     */
    public static final String PARENT_NAME = "..";

    private String name;
    private String size;
    private String packageName;
    private String path;
    private boolean showArrow = false;
    private boolean selected = false;
    private Drawable icon;

    public Directory(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public Directory(String name, String packageName, String path) {
        this.name = name;
        this.packageName = packageName;
        this.path = path;
    }

    /**
     * Selectable only if the name is not "..", the package name is null or empty, and the path is
     * not the external storage root; e.g. "Music" at a folder below that root with no package is
     * selectable.
     */
    public boolean canSelected() {
        boolean isParent = PARENT_NAME.equals(name);
        boolean isApp = !TextUtils.isEmpty(packageName);
        // Exact string match on the absolute path, so a trailing slash on path makes them differ.
        boolean isExternal = Environment.getExternalStorageDirectory().getAbsolutePath()
                .equals(path);
        return !isParent && !isApp && !isExternal;
    }


    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean shouldShowSummary() {
        // False for null or whitespace-only text such as "  ".
        return size != null && !size.trim().isEmpty();
    }

    @Override
    public String toString() {
        return "Directory{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Directory directory = (Directory) o;
        // Equality includes the mutable selected and showArrow flags and the icon, so toggling
        // selection changes both equals and hashCode.
        return showArrow == directory.showArrow && selected == directory.selected && Objects.equals(
                name, directory.name) && Objects.equals(size, directory.size) && Objects.equals(
                packageName, directory.packageName) && Objects.equals(path,
                directory.path) && Objects.equals(icon, directory.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, size, packageName, path, icon, showArrow, selected);
    }
}
