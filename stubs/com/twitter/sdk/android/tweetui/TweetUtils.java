/* Small replacement for Twitter Kit (outside code that can't be had), written from the app's calls:
 * loading one tweet. The tweet's JSON is read from System.getProperty("twitter.url") + id
 * (any address java.net.URL opens, e.g. file:/tmp/tweets/123). */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

/** Tweet loading. */
public final class TweetUtils {

    private TweetUtils() {
    }

    /** Reads the tweet on a new thread; answers on the main thread. */
    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Tweet tweet = null;
                String error = null;
                // Unlike Twitter Kit, which requests the tweet from the Twitter API through its
                // own client, this stub reads plain tweet JSON from the address built here, and a
                // missing or empty twitter.url property is reported through failure.
                String base = System.getProperty("twitter.url");
                if (base == null || base.isEmpty()) {
                    error = "System property twitter.url is not set";
                } else {
                    try {
                        tweet = new Gson().fromJson(read(base + tweetId), Tweet.class);
                        if (tweet == null) {
                            error = "No tweet in " + base + tweetId;
                        }
                    } catch (Exception e) {
                        error = "Can't load tweet " + tweetId + ": " + e;
                    }
                }
                final Tweet loaded = tweet;
                final String reason = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (loaded != null) {
                            callback.success(new Result<Tweet>(loaded));
                        } else {
                            callback.failure(new TwitterException(reason));
                        }
                    }
                });
            }
        }, "TweetUtils").start();
    }

    private static String read(String address) throws Exception {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        InputStream in = connection.getInputStream();
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } finally {
            in.close();
        }
    }
}
