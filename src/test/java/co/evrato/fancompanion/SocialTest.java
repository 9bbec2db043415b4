/*
 * Checks Instagram (element 21) and tweet (element 22) cells against files written to a temporary
 * folder. startWithPosts writes an Instagram page with og:image and og:video meta tags and a tweet
 * JSON named 42. It points twitter.url and the post's instagram_status_url at that folder, then
 * starts the app. The tests wait for the posts to load, then check the rendered media and text and
 * the intent each tap starts. One test delays the responses behind a local HTTP server to catch
 * cells rebound before their data arrives; twitter.url is cleared after each test.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Instagram and tweet cells show their posts and open them when tapped. */
public class SocialTest extends AppTestBase {
    /**
     * The og:video URL written into the page; after loading, the player view's tag is expected to
     * carry it.
     */
    private static final String VIDEO = "https://example.org/insta.mp4";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void clearTwitter() {
        System.clearProperty("twitter.url");
    }

    @Test
    public void socialCellsShowTheirPostsAndOpenThem() throws Exception {
        String post = startWithPosts();

        View insta = cell(21);
        View player = insta.findViewById(R.id.player_view);
        ImageView picture = insta.findViewById(R.id.image);
        // Polls until both the video tag and the picture appear, for up to 100 rounds of 50 ms
        // looper time and a 20 ms sleep.
        for (int i = 0; i < 100 && (player.getTag() == null || picture.getDrawable() == null); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertEquals(VIDEO, player.getTag());
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        // The loaded picture must not be the no-image fallback.
        assertNotEquals(R.drawable.cell_no_image, shadowOf(picture.getDrawable()).getCreatedFromResId());
        TextView tagline = insta.findViewById(R.id.tag_line_text);
        assertTrue(tagline.isShown());
        assertEquals("Insta tagline", tagline.getText().toString());
        insta.performClick();
        // Tapping the Instagram cell starts an activity whose data is the post's page URL.
        assertEquals(post, shadowOf(activity).getNextStartedActivity().getDataString());

        View tweet = cell(22);
        ImageView media = tweet.findViewById(R.id.tweet_image);
        for (int i = 0; i < 100 && !(media.getDrawable() instanceof BitmapDrawable); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(media.isShown());
        assertEquals("Hello tweet", ((TextView) tweet.findViewById(R.id.tweet_text)).getText().toString());
        tweet.performClick();
        // Tapping the tweet starts an activity on the status URL for id 42.
        assertEquals("https://twitter.com/i/web/status/42",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tweetOnARectangleCellShowsItsTextWithoutMedia() throws Exception {
        // With hero set to false the tweet becomes a rectangle cell, which shows the text and
        // hides the media.
        element(22).getAsJsonObject("custom_fields").addProperty("hero", false);
        startWithPosts();

        View tweet = cell(22);
        TextView text = tweet.findViewById(R.id.tweet_text);
        // Waits for the tweet text, then idles 500 ms more so a late media update would already
        // have landed.
        for (int i = 0; i < 100 && text.length() == 0; i++) {
            idle(50);
            Thread.sleep(20);
        }
        idle(500);
        assertEquals("Hello tweet", text.getText().toString());
        assertEquals(View.GONE, tweet.findViewById(R.id.tweet_image).getVisibility());
    }

    /** A filter rebinds the tweet's and the post's holders to an article and a gallery before both load. */
    @Test
    public void cellsReboundBeforeTheirPostsLoadKeepTheirOwnContent() throws Exception {
        // The latch holds every response until the filter has rebound the cells, so the posts
        // arrive late.
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Serves files from the temporary folder by request path, but only after the latch opens.
        server.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                // An interrupted handler returns without sending a response.
                return;
            }
            byte[] body = Files.readAllBytes(new File(dir.getRoot(), exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            // Copying element 1's tags onto element 2 lets the amy filter keep both the article
            // and the gallery.
            element(2).getAsJsonObject("custom_fields").add("tags", element(1).getAsJsonObject("custom_fields").get("tags"));
            startWithPosts("http://localhost:" + server.getAddress().getPort() + "/");
            latest().setTag("amy");
            // Three seconds of looper time let the filter rebind the holders while the requests
            // are still waiting.
            idle(3000);
            answer.countDown();
            // The real sleep gives the server threads time to answer before the looper delivers
            // the results.
            Thread.sleep(500);
            idle(500);
        } finally {
            server.stop(0);
        }
        // The gallery cell must not pick up the Instagram video tag.
        assertNull(cell(2).findViewById(R.id.player_view).getTag());
        cell(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private String startWithPosts() throws Exception {
        return startWithPosts(dir.getRoot().toURI().toString());
    }

    /** Writes the Instagram post's page and tweet 42 (both with a picture), read from base, then starts; returns the post's URL. */
    private String startWithPosts(String base) throws Exception {
        File png = new File(dir.getRoot(), "m.png");
        // Copies a bundled PNG so both posts point at an image file the loader can decode.
        Files.copy(Paths.get("src/main/res/drawable-nodpi/bg_twitter.png"), png.toPath());
        String image = png.toURI().toString();
        File page = new File(dir.getRoot(), "post.html");
        write(page, "<meta property=\"og:image\" content=\"" + image
                + "\"><meta property=\"og:video\" content=\"" + VIDEO + "\">");
        write(new File(dir.getRoot(), "42"), "{\"id\":42,\"text\":\"Hello tweet\",\"extended_entities\":"
                + "{\"media\":[{\"media_url\":\"" + image + "\"}]}}");
        // Tweets are read from base followed by the tweet id, so tweet 42 is the file named 42.
        System.setProperty("twitter.url", base);
        element(21).getAsJsonObject("custom_fields").addProperty("instagram_status_url", base + "post.html");
        // Making both elements newest puts them on the first page.
        makeNewest(21);
        makeNewest(22);
        saveFeed();
        start();
        return base + "post.html";
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
