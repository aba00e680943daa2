/*
 * Runtime cast checks. asMutableList refuses objects marked read-only, b and c test whether an
 * object is a function of a given arity, d wraps an array in an iterator, and throwCce builds the
 * ClassCastException used on failure. Stack traces are passed through
 * Intrinsics.sanitizeStackTrace before being thrown.
 */
package kotlin.jvm.internal;

import java.util.List;

import app.util.Strings;

public abstract class TypeIntrinsics {
    /**
     * An object implementing K4.a_2 but not K4.c_2 is refused even if it is a List. Any other
     * non-List fails the plain cast, and null passes through as null.
     */
    public static List asMutableList(Object obj) {
        if ((obj instanceof K4.a_2) && !(obj instanceof K4.c_2)) {
            throwCce(obj, "kotlin.collections.MutableList");
            // throwCce always throws, so this statement only satisfies the compiler.
            throw null;
        } else {
            try {
                return (List) obj;
            } catch (ClassCastException e) {
                Intrinsics.sanitizeStackTrace(e, TypeIntrinsics.class.getName());
                throw e;
            }
        }
    }

    /**
     * null is accepted, and any other object must pass c for arity i. For example, with i = 2 a
     * failure reads "X cannot be cast to kotlin.jvm.functions.Function2".
     */
    public static void b(int i, Object obj) {
        if (obj != null && !c(i, obj)) {
            StringBuilder sb = new StringBuilder();
            sb.append("kotlin.jvm.functions.Function");
            sb.append(i);
            throwCce(obj, sb.toString());
            throw null;
        }
    }

    /**
     * Only t4.c_2 objects can match. The arity comes from FunctionBase.getArity if present,
     * otherwise from the first of J4.a_2 through J4.h_2 the object implements (0 to 7). A
     * FunctionImpl gives 8, and anything else gives -1.
     */
    public static boolean c(int i, Object obj) {
        int i2;
        boolean z = false;
        if (obj instanceof t4.c_2) {
            if (obj instanceof FunctionBase) {
                i2 = ((FunctionBase) obj).getArity();
            } else if (obj instanceof J4.a_2) {
                i2 = 0;
            } else if (obj instanceof J4.b_2) {
                i2 = 1;
            } else if (obj instanceof J4.c_2) {
                i2 = 2;
            } else if (obj instanceof J4.d_2) {
                i2 = 3;
            } else if (obj instanceof J4.e_2) {
                i2 = 4;
            } else if (obj instanceof J4.f_2) {
                i2 = 5;
            } else if (obj instanceof J4.g_2) {
                i2 = 6;
            } else if (obj instanceof J4.h_2) {
                i2 = 7;
            } else {
                boolean z2 = obj instanceof FunctionImpl;
                if (z2) {
                    i2 = 8;
                } else if (z2) {
                    i2 = 9;
                } else if (z2) {
                    i2 = 10;
                } else if (z2) {
                    i2 = 11;
                } else if (z2) {
                    i2 = 12;
                } else if (z2) {
                    i2 = 13;
                } else if (z2) {
                    i2 = 14;
                } else if (z2) {
                    i2 = 15;
                } else if (z2) {
                    i2 = 16;
                } else if (z2) {
                    i2 = 17;
                } else if (z2) {
                    i2 = 18;
                } else if (z2) {
                    i2 = 19;
                } else if (z2) {
                    i2 = 20;
                } else if (z2) {
                    i2 = 21;
                } else if (z2) {
                    i2 = 22;
                } else {
                    i2 = -1;
                }
            }
            if (i2 == i) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Wraps the array in a kind-0 a_2 iterator, which walks it from index 0 and refuses removal.
     */
    public static final a_2 d(Object[] array) {
        Intrinsics.e(array, "array");
        return new a_2(array);
    }

    public static void throwCce(Object obj, String str) {
        String str2 = "null";
        // The message names the runtime class, or "null" for null. For example, a String checked
        // against Function1 gives "java.lang.String cannot be cast to
        // kotlin.jvm.functions.Function1".
        String message = Strings.concat(obj == null ? str2 : obj.getClass().getName(), " cannot be cast to ", str);
        ClassCastException classCastException = new ClassCastException(message);
        Intrinsics.sanitizeStackTrace(classCastException, TypeIntrinsics.class.getName());
        throw classCastException;
    }
}
