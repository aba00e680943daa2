/*
 * Loading the class runs LocaleHelper.initialize through its static initializer; equals returns
 * false for non-Placeholder objects, while the other members throw NullPointerException.
 */
package app.compat;

public final class Placeholder {
    @Override
    public boolean equals(Object object) {
        if (object instanceof Placeholder) {
            ((Placeholder) object).getClass();
            throw null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        throw null;
    }

    @Override
    public String toString() {
        throw null;
    }

    static {
        LocaleHelper.initialize();
    }
}
