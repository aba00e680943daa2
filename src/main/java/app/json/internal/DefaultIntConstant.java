/*
 * Holds a shared IntConstantBase instance built with the value 1.
 */
package app.json.internal;

public final class DefaultIntConstant extends IntConstantBase {
    public static final DefaultIntConstant DEFAULT;

    public DefaultIntConstant(int value) {
        super(value);
    }

    static {
        DEFAULT = new DefaultIntConstant(1);
    }
}
