package com.dorvirix.common;

/**
 * Key material for the purchase-confirmation server's encrypted answers. The recovered sources hold
 * no key, and none is made here: both values are empty, so an answer can't be decrypted and a
 * purchase is never confirmed by this path.
 */
public final class ConfigKeystore {
    public String getAESKey() {
        return "";
    }

    public String getAESIv() {
        return "";
    }
}
