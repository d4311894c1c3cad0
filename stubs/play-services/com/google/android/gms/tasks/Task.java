// Plain stand-in for Google Play services' Task (the map renderer and the fused location provider
// are not available here); nothing is drawn.
package com.google.android.gms.tasks;

/**
 * A task that has already succeeded with its result (which may be null). Success listeners are
 * called at once, on the calling thread.
 */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

}
