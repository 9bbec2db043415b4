/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.util;

/**
 * Answer of an asynchronous LViS call.
 */
public interface ResultCallback {

    /** The call worked; result depends on the call (a list of events, an event). */
    void onSuccess(Object result);

    /** The call failed, with a readable reason. */
    void onFailed(String error);
}
