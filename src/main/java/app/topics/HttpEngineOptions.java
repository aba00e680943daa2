/*
 * Each helper forwards one value to one setter or adder on an android.net.http builder and returns
 * nothing, so callers keep their builder and call build themselves; nothing is validated here.
 */
package app.topics;

import android.net.http.ConnectionMigrationOptions;
import android.net.http.DnsOptions;
import android.net.http.HttpEngine;
import android.net.http.QuicOptions;

import java.time.Duration;

/** Static helpers that apply settings to HTTP engine option builders. */
public abstract class HttpEngineOptions {

    /**
     * The host and both ports are passed straight through as a QUIC hint for that host.
     */
    public static void applyQuicHint(
        HttpEngine.Builder builder,
        String host,
        int port,
        int alternatePort) {
        builder.addQuicHint(host, port, alternatePort);
    }

    public static void applyAllowedQuicHost(QuicOptions.Builder builder, String hostSuffix) {
        builder.addAllowedQuicHost(hostSuffix);
    }

    public static void applyEnableQuic(HttpEngine.Builder builder, boolean enable) {
        builder.setEnableQuic(enable);
    }

    public static void applyEnableHttp2(HttpEngine.Builder builder, boolean enable) {
        builder.setEnableHttp2(enable);
    }

    public static void applyEnableBrotli(HttpEngine.Builder builder, boolean enable) {
        builder.setEnableBrotli(enable);
    }

    public static void applyIdleConnectionTimeout(QuicOptions.Builder builder, Duration duration) {
        builder.setIdleConnectionTimeout(duration);
    }

    public static void applyInMemoryServerConfigsCacheSize(QuicOptions.Builder builder, int size) {
        builder.setInMemoryServerConfigsCacheSize(size);
    }

    public static void applyHandshakeUserAgent(QuicOptions.Builder builder, String userAgent) {
        builder.setHandshakeUserAgent(userAgent);
    }

    /**
     * The int is one of DnsOptions' option constants, not a boolean; the migration policy below
     * takes an int constant in the same way.
     */
    public static void applyPersistHostCache(DnsOptions.Builder builder, int persist) {
        builder.setPersistHostCache(persist);
    }

    /**
     * Belongs to the stale-DNS options builder, which is separate from the DnsOptions.Builder used
     * in applyPersistHostCache.
     */
    public static void applyFreshLookupTimeout(DnsOptions.StaleDnsOptions.Builder builder, Duration duration) {
        builder.setFreshLookupTimeout(duration);
    }

    public static void applyDefaultNetworkMigration(ConnectionMigrationOptions.Builder builder, int policy) {
        builder.setDefaultNetworkMigration(policy);
    }
}
