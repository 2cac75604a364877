// Plain stand-in for the Google Play services Task listener, for running the app under Robolectric.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
