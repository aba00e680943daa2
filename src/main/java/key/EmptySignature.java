/*
 * Key that adds nothing to a digest; callers share the EMPTY instance, and equality is by identity
 * since equals is not overridden.
 */
package key;

import digest.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    public static final EmptySignature EMPTY = new EmptySignature();

    @Override // digest.Key
    public final void updateDigest(MessageDigest messageDigest) {
        return;
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
