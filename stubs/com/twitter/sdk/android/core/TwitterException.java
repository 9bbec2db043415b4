/* Small replacement for Twitter Kit (outside code that can't be had), written from the app's calls:
 * a failed request. */
package com.twitter.sdk.android.core;

/** Why a request failed. */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
