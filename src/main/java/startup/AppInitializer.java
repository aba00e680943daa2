/*
 * Scans a metadata bundle for class names whose value equals the androidx_startup string and that
 * implement Initializer, then initializes each one. Discovered classes collect in pending. Results
 * are cached in initialized, so each class is set up at most once per AppInitializer.
 * initializeComponent tracks the classes under way in a per-pass set to detect cycles. It creates
 * the component, sets up WorkManagerHolder with a default configuration, and stores the holder's
 * instance as the result. Any failure is rethrown as a StartupException.
 */
package startup;

import app.splitter.WorkManagerHolder;

import util.TimeFormat;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;
import androidx.work.WorkManagerInitializer;
import androidx.work.a_2;
import androidx.work.s_2;
import androidx.work.t_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Discovers and initializes the components declared in the manifest metadata.
 */
public final class AppInitializer {

    public static final Object LOCK = new Object();
    /**
     * Discovered component classes. The set grows across calls, and each discovery pass walks all
     * of it.
     */
    public final HashSet pending;
    public final Context context;
    /**
     * Maps a component class to its result. Having the key, not having a non-null value, marks a
     * class as done.
     */
    public final HashMap initialized;

    public static volatile AppInitializer instance;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        pending = new HashSet();
        initialized = new HashMap();
    }

    public final void discoverAndInitialize(Bundle metadata) {
        String startup = context.getString(androidx.startup.R.string.androidx_startup);
        try {
            if (metadata != null) {
                // Classes on the current initialization path, created fresh for each discovery
                // pass.
                HashSet initializing = new HashSet();
                HashSet components = pending;
                Iterator<String> startupKeys = metadata.keySet().iterator();
                while (startupKeys.hasNext()) {
                    String key = startupKeys.next();
                    // Non-string or absent values come back null and so never match the marker.
                    String value = metadata.getString(key, null);
                    if (startup.equals(value)) {
                        // A key naming an unknown class throws ClassNotFoundException, which is
                        // wrapped below.
                        Class<?> clazz = Class.forName(key);
                        // Classes that do not implement Initializer are skipped silently.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            components.add(clazz);
                        }
                    }
                }

                // Entries already in initialized are skipped inside initializeComponent.
                for (Object component : components) {
                    initializeComponent((Class) component, initializing);
                }
            }
        } catch (ClassNotFoundException exception) {
            throw new StartupException(exception);
        }
    }

    public final void initializeComponent(Class component, HashSet initializing) {
        boolean traceSupported = TimeFormat.isTraceSupported();
        try {
            if (traceSupported) {
                Trace.beginSection(component.getSimpleName());
            }
            // Meeting a class that is still on the path means it depends on itself.
            if (initializing.contains(component)) {
                String message = "Cannot initialize " + component.getName() + ". Cycle detected.";
                throw new IllegalStateException(message);
            }
            // This will emit `null` if the result is not present.
            Object result = initialized.get(component);
            // containsKey rather than a null test, so a stored null still counts as done.
            if (!initialized.containsKey(component)) {
                // Mark this node as currently being initialized.
                initializing.add(component);
                try {
                    // Needs an accessible no-argument constructor. The cast makes any other
                    // Initializer type fail, and that failure is wrapped below.
                    WorkManagerInitializer instance = (WorkManagerInitializer) component.getDeclaredConstructor().newInstance();
                    // Initialize dependencies first
                    List<Class> dependencies = Collections.emptyList();
                    if (!dependencies.isEmpty()) {
                        for (Class clazz : dependencies) {
                            if (!initialized.containsKey(clazz)) {
                                initializeComponent(clazz, initializing);
                            }
                        }
                    }
                    s_2.d().a(WorkManagerInitializer.a, "Initializing WorkManager with default configuration.");
                    t_2 builder = new t_2();
                    WorkManagerHolder.initialize(context, new a_2(builder));
                    result = WorkManagerHolder.getInstance(context);
                    // Removed from the path before caching, so a later visit sees the class as
                    // finished, not as a cycle.
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable throwable) {
                    // Construction, cast and setup failures all surface as StartupException.
                    throw new StartupException(throwable);
                }
            }
        } finally {
            Trace.endSection();
        }
    }
}
