package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J5: Instagram and tweet cells show their posts and open them when tapped. */
public class SocialTest extends AppTestBase {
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
        ImageView picture = (ImageView) insta.findViewById(R.id.image);
        for (int i = 0; i < 100 && (player.getTag() == null || picture.getDrawable() == null); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertEquals(VIDEO, player.getTag());
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.drawable.cell_no_image, shadowOf(picture.getDrawable()).getCreatedFromResId());
        TextView tagline = (TextView) insta.findViewById(R.id.tag_line_text);
        assertTrue(tagline.isShown());
        assertEquals("Insta tagline", tagline.getText().toString());
        insta.performClick();
        assertEquals(post, shadowOf(activity).getNextStartedActivity().getDataString());

        View tweet = cell(22);
        ImageView media = (ImageView) tweet.findViewById(R.id.tweet_image);
        for (int i = 0; i < 100 && !(media.getDrawable() instanceof BitmapDrawable); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(media.isShown());
        assertEquals("Hello tweet", ((TextView) tweet.findViewById(R.id.tweet_text)).getText().toString());
        tweet.performClick();
        assertEquals("https://twitter.com/i/web/status/42",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tweetOnARectangleCellShowsItsTextWithoutMedia() throws Exception {
        element(22).getAsJsonObject("custom_fields").addProperty("hero", false);
        startWithPosts();

        View tweet = cell(22);
        TextView text = (TextView) tweet.findViewById(R.id.tweet_text);
        for (int i = 0; i < 100 && text.length() == 0; i++) {
            idle(50);
            Thread.sleep(20);
        }
        idle(500);
        assertEquals("Hello tweet", text.getText().toString());
        assertEquals(View.GONE, tweet.findViewById(R.id.tweet_image).getVisibility());
    }

    /** Writes the Instagram post's page and tweet 42 (both with a picture), then starts; returns the post's URL. */
    private String startWithPosts() throws Exception {
        File png = new File(dir.getRoot(), "m.png");
        Files.copy(Paths.get("src/main/res/drawable-nodpi/bg_twitter.png"), png.toPath());
        String image = png.toURI().toString();
        File page = new File(dir.getRoot(), "post.html");
        write(page, "<meta property=\"og:image\" content=\"" + image
                + "\"><meta property=\"og:video\" content=\"" + VIDEO + "\">");
        write(new File(dir.getRoot(), "42"), "{\"id\":42,\"text\":\"Hello tweet\",\"extended_entities\":"
                + "{\"media\":[{\"media_url\":\"" + image + "\"}]}}");
        System.setProperty("twitter.url", dir.getRoot().toURI().toString());
        element(21).getAsJsonObject("custom_fields").addProperty("instagram_status_url", page.toURI().toString());
        makeNewest(21);
        makeNewest(22);
        saveFeed();
        start();
        return page.toURI().toString();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
