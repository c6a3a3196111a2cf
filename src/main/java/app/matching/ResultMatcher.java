/*
 * Contract for a two-object match test and a getter for a result of type R.
 */
package app.matching;

public interface ResultMatcher<R> {
    boolean matches(Object item, Object target);

    R getResult();
}
