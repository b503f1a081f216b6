package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task, a result that may come later. The only task made here is
 * the Remote Config stand-in's fetch, which has no server to reach: it never succeeds, so its
 * success listeners are never called.
 */
public class Task<TResult> {

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return this;
    }
}
