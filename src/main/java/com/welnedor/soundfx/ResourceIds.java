/*
 * Non-instantiable holder with only a private constructor.
 */
package com.welnedor.soundfx;

public final class ResourceIds {
    private ResourceIds() { }
}
