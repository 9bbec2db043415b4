/* Small replacement for Twitter Kit (outside code that can't be had), written from the app's calls:
 * a successful answer. */
package com.twitter.sdk.android.core;

/** A successful answer and its data. */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
