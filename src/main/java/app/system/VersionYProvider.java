/*
 * Singleton whose getValue calls VersionInfo.getVersionY() on every call, without caching.
 */
package app.system;

import app.ads2.VersionInfo;

public final class VersionYProvider {
    public static final VersionYProvider instance = new VersionYProvider();

    public final int getValue() {
        return VersionInfo.getVersionY();
    }
}
