/*
 * Holds one shared AdNetworkTracker instance as a static constant for this package.
 */
package app.ads;

import app.core2.AdNetworkTracker;

public abstract class AdConstants {
    public static final AdNetworkTracker DEFAULT_CONFIG = new AdNetworkTracker((byte) 0, 1);
}
