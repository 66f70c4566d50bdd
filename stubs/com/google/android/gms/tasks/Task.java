/*
 * Stand-in for Google Play services' Task: one that has already finished, failed when it holds an
 * exception.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            activity.runOnUiThread(() -> listener.onFailure(exception));
        }
        return this;
    }
}
