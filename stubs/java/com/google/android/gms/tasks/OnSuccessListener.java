package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services tasks listener that a successful Task calls.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
