/*
 * Copies an array into a new list after checking every element for null, and returns a read-only
 * view of that copy.
 */
package app.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Contains methods to create an immutable list from an array. */
public final class ImmutableLists {

    /** Returns an unmodifiable list containing elements of <code>array</code>. */
    public static List fromArray(final Object[] array) {
        final var backingList = new ArrayList(array.length);

        for (final Object object : array) {
            // A null element throws here, so no list is returned.
            Objects.requireNonNull(object);
            backingList.add(object);
        }

        return Collections.unmodifiableList(backingList);
    }
}
