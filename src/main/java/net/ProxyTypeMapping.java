/*
 * Case numbers for switching on Proxy.Type: DIRECT is 1, HTTP is 2, and other types such as SOCKS
 * stay 0.
 */
package net;

import java.net.Proxy;

public abstract class ProxyTypeMapping {
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    // Maps proxy types to switch case numbers
    static {
        int[] mapping = new int[Proxy.Type.values().length];
        mapping[Proxy.Type.DIRECT.ordinal()] = 1;
        mapping[Proxy.Type.HTTP.ordinal()] = 2;
        $SwitchMap$java$net$Proxy$Type = mapping;
    }
}
