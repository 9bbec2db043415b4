package co.evrato.fancompanion.ui.misc;

/**
 * The GTL web page over the grid. LatestFragment pauses and resumes its web view together with the
 * grid's media.
 */
public class GridWebviewFragment extends AdvancedWebviewFragment {

    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }
}
