/* Stand-in for the store's in-app review service, not the real API: the review sheet is not shown. */
package com.google.android.play.core.review;

/** Grants one launch of the review flow. */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
