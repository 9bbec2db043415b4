/* Small replacement for Twitter Kit (outside code that can't be had), written from the app's calls:
 * the answer to an asynchronous request. */
package com.twitter.sdk.android.core;

/** Receives the result of a request (on the main thread). */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
