// Stand-in for Google Play Games services (play-services-games, a game's server): loaded data; never stale here, as
// the server is in memory.
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
