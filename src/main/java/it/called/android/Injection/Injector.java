package it.called.android.Injection;

import dagger.ObjectGraph;

/**
 * Holds the app's object graph. init must run (from the Application) before any inject or get.
 */
public final class Injector {

    private static volatile ObjectGraph sObjectGraph;

    private Injector() {
    }

    /**
     * Builds a new graph from the given modules; a later call replaces the previous graph.
     */
    public static void init(Object... modules) {
        sObjectGraph = ObjectGraph.create(modules);
    }

    /**
     * The target's class must be listed in a module's injects.
     */
    public static void inject(Object target) {
        sObjectGraph.inject(target);
    }

    public static <T> T get(Class<T> type) {
        return sObjectGraph.get(type);
    }
}
