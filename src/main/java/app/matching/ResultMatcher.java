package app.matching;

import c7.g_2;

public interface ResultMatcher<R> {
    /**
     * Takes plain Objects, so each implementation has to check the types it accepts.
     */
    boolean matches(Object item, Object target);

    g_2 getResult();
}
