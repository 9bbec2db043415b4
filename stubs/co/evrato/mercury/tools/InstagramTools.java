/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: Instagram posts: opening one, and finding
 * the title, picture and video a post's page announces in its og: meta tags. */
package co.evrato.mercury.tools;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Instagram post helpers. */
public class InstagramTools {

    private static final String TAG = "InstagramTools";
    private static final Pattern META = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PROPERTY = Pattern.compile(
            "\\b(?:property|name)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT = Pattern.compile(
            "\\bcontent\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

    /** Opens the post (ACTION_VIEW). */
    public static void openInstagramPost(Context context, String url) {
        UrlTools.openUrlExternally(context, url);
    }

    /**
     * Reads the post's page on a new thread and reports
     * {@code new String[]{url, og:title, og:image, og:video}} to the observer from that thread
     * (missing ones null; all three null when the page can't be read).
     */
    public static void extractPictureAndVideoUrls(final String url, final Observer observer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] result = new String[]{url, null, null, null};
                try {
                    String page = read(url);
                    Matcher meta = META.matcher(page);
                    while (meta.find()) {
                        String tag = meta.group();
                        String property = attribute(PROPERTY, tag);
                        String content = attribute(CONTENT, tag);
                        if (property == null || content == null) {
                            continue;
                        }
                        int index = "og:title".equalsIgnoreCase(property) ? 1
                                : "og:image".equalsIgnoreCase(property) ? 2
                                : "og:video".equalsIgnoreCase(property) ? 3 : 0;
                        if (index > 0 && result[index] == null) {
                            result[index] = unescape(content);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Can't read " + url, e);
                    result = new String[]{url, null, null, null};
                }
                if (observer != null) {
                    observer.update(null, result);
                }
            }
        }, TAG).start();
    }

    private static String read(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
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

    private static String attribute(Pattern pattern, String tag) {
        Matcher m = pattern.matcher(tag);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&#x27;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
