/*
 * Wraps a non-null object as a digest Key: it feeds the object's toString bytes in Key.CHARSET
 * into the digest, and equals and hashCode delegate to the wrapped object.
 */
package key;

import digest.Key;

import java.security.MessageDigest;

import util.CursorUtil;

public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(Object obj) {
        CursorUtil.checkNotNull(obj, "Argument must not be null");
        this.object = obj;
    }

    @Override // digest.Key
    public final void updateDigest(MessageDigest messageDigest) {
        // Two objects with equal toString output give the same digest bytes even if equals says
        // they differ.
        messageDigest.update(this.object.toString().getBytes(Key.CHARSET));
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ObjectKey) {
            ObjectKey objectKey = (ObjectKey) obj;
            return this.object.equals(objectKey.object);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.object.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }
}
