/* Small replacement for Twitter Kit (outside code that can't be had), written from the app's calls:
 * the tweet model, read with gson from tweet JSON (id, text, extended_entities). */
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A tweet: id, text and its media. */
public class Tweet {

    @SerializedName("id")
    public long id;

    @SerializedName("text")
    public String text;

    @SerializedName("extended_entities")
    public TweetEntities extendedEntities;

    /** The tweet's "extended_entities". */
    public static class TweetEntities {
        @SerializedName("media")
        public List<MediaEntity> media = new ArrayList<MediaEntity>();
    }

    /** One photo or video of the tweet. */
    public static class MediaEntity {
        @SerializedName("media_url")
        public String mediaUrl;

        @SerializedName("video_info")
        public VideoInfo videoInfo;
    }

    /** A video's encodings. */
    public static class VideoInfo {
        @SerializedName("variants")
        public List<Variant> variants = new ArrayList<Variant>();
    }

    /** One encoding of a video. */
    public static class Variant {
        @SerializedName("url")
        public String url;
    }
}
