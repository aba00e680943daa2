/*
 * Forwards an exception handed to handleException to the platform's uncaught-exception
 * pre-handler, but only on Android API levels below 28; on 28 and above it does nothing. The
 * static Thread method that returns the pre-handler is found by reflection on first use. The
 * Method is cached in _preHandler so later calls skip the lookup; null is cached instead when the
 * method is missing or not public static.
 */
package app.crash;

import app.concurrent.ExceptionHandlerElement;
import app.concurrent.ExecutionContext;
import app.coroutine.ExceptionHandler;
import app.coroutine.HandlerKey;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionDelegate extends ExceptionHandlerElement implements ExceptionHandler {

    /**
     * Starts as this, which marks the lookup as not yet done, and later holds the cached Method or
     * null; volatile so a value written on one thread is seen by others, and a race only repeats
     * the same lookup.
     */
    private volatile Object _preHandler = this;

    public PreHandlerExceptionDelegate() {
        super(HandlerKey.key);
    }

    @Override
    public void handleException(ExecutionContext context, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT < 28) {
            Object preHandler = this._preHandler;
            // A cached null gives null here, so after a failed lookup the handler is skipped
            // without looking it up again.
            Method handlerMethod = preHandler == this ? getPreHandler() : (Method) preHandler;
            Object instance = null;
            if (handlerMethod != null) {
                instance = handlerMethod.invoke(null);
            }
            Thread.UncaughtExceptionHandler preHandler2 = null;
            if (instance instanceof Thread.UncaughtExceptionHandler) {
                preHandler2 = (Thread.UncaughtExceptionHandler) instance;
            }
            if (preHandler2 != null) {
                preHandler2.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }

    private Method getPreHandler() {
        Method handlerMethod = null;
        try {
            Method handlerMethod2 = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
            // Only a public static method is kept, since it is invoked with a null receiver and no
            // arguments.
            if (Modifier.isPublic(handlerMethod2.getModifiers()) && Modifier.isStatic(handlerMethod2.getModifiers())) {
                handlerMethod = handlerMethod2;
            }
        } catch (Throwable ignored) {
        }
        _preHandler = handlerMethod;
        return handlerMethod;
    }
}
