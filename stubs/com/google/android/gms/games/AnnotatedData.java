package com.google.android.gms.games;

/** Stand-in for Google Play Games achievements (play-services-games is not served, and game sign-in is not rebuilt here): a loaded value. */
public class AnnotatedData<T> {
    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
