// Plain stand-in for Google Play services' OnSuccessListener (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.tasks;

/** Receives the result of a task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
