package app.subscription;

/**
 * The refresh step of a paywall (SubscriptionRefreshRunnable), as the refresh helper holds it.
 */
public interface RefreshRunnable extends Runnable {
}
