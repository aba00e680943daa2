package app.billing;

import java.util.ArrayList;
import java.util.List;

import donate.billing.Order;
import donate.billing.Product;

/**
 * Billing callbacks of a screen that sells products (the paywalls and the limited sales). The
 * BillingManager calls them on its current activity.
 */
public interface BillingListener {
    /** The products asked for, with their Play details. */
    void onProductsLoaded(List<Product> products);

    /** A product query answered nothing. */
    void onFailure();

    /** The product query succeeded. */
    default void onSuccess(List<Product> products) {
        onProductDetails(products);
    }

    default void onProductDetails(List<Product> products) {
        onProductsLoaded(products);
    }

    default void onSetupFinished() {
    }

    /** The orders of a purchase flow that just finished. */
    default void onDetailsLoaded(List<Order> orders) {
    }

    /** Every queried product type has reported its purchases. */
    default void onPurchasesLoaded(List<Order> orders) {
        onSkuListUpdated(new ArrayList<Order>(orders));
    }

    default void onSkuListUpdated(ArrayList<Order> orders) {
        onPurchasesUpdated(orders);
    }

    default void onPurchasesUpdated(ArrayList<Order> orders) {
    }

    default void showErrorToast() {
    }
}
