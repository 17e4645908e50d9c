/* Stand-in for the store's in-app review service, not the real API: the review sheet is not shown. */
package com.google.android.play.core.tasks;

/** A task that has completed successfully with its result. */
public final class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // Always true here, unlike the library, where a failed task gives false.
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
