/*
 * Wraps one element in a one-element array and hands it to ImmutableLists.
 */
package app.billing;

import java.util.List;

/** Contains methods for optimized creation of immutable singleton lists. */
public final class SingletonLists {

    /** Returns an unmodifiable list containing one given element. */
    public static List of(final Object element) {
        return ImmutableLists.fromArray(new Object[]{ element });
    }
}
