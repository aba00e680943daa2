/*
 * Singleton whose getValue calls VersionInfo.getVersionV() on every call, without caching.
 */
package app.system;

import app.ads2.VersionInfo;

public final class VersionVProvider {
    public static final VersionVProvider instance = new VersionVProvider();

    public final int getValue() {
        return VersionInfo.getVersionV();
    }
}
