/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: opening a tweet. */
package co.evrato.mercury.tools;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

/** Tweet helpers. */
public class TweetTools {

    /** Opens the tweet's web address (ACTION_VIEW). */
    public static void openTweet(Context context, Tweet tweet) {
        if (tweet != null) {
            UrlTools.openUrlExternally(context, "https://twitter.com/i/web/status/" + tweet.id);
        }
    }
}
