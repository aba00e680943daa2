package plans;

/**
 * One plan row of a paywall. price is the product's own price, formattedPrice the reference price
 * for the same period (shown struck through), discount the saving against it (0..1).
 */
public final class PlanItem {
    public final String sku;
    public final int time;
    public final String timeUnit;
    public final String price;
    public final float discount;
    public final String formattedPrice;
    public final String label;
    public final boolean hottest;

    public PlanItem(String sku, int time, String timeUnit, String price, float discount, String formattedPrice, String label, boolean hottest) {
        this.sku = sku;
        this.time = time;
        this.timeUnit = timeUnit;
        this.price = price;
        this.discount = discount;
        this.formattedPrice = formattedPrice;
        this.label = label;
        this.hottest = hottest;
    }
}
