/* Stand-in for the store's in-app review service, not the real API: the review sheet is not shown. */
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        // The context is ignored here, unlike the library.
        return new ReviewManager();
    }
}
