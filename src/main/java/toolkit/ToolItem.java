package toolkit;

/**
 * One entry of the tools tab: its id (which screen it opens), icon, label and background
 * resources, and an optional badge drawable (0 = none).
 */
public class ToolItem {
    public final int id;
    public final int imageRes;
    public final int labelRes;
    public final int backgroundRes;
    public int badge;

    public ToolItem(int id, int imageRes, int labelRes, int backgroundRes) {
        this.id = id;
        this.imageRes = imageRes;
        this.labelRes = labelRes;
        this.backgroundRes = backgroundRes;
    }
}
