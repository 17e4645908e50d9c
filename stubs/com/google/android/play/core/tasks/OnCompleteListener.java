/* Stand-in for the store's in-app review service, not the real API: the review sheet is not shown. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
