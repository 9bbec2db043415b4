/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: a fragment showing one web page. */
package co.evrato.mercury.fragm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView on the URL in the arguments ("url"). Subclasses may build their own view in
 * onCreateView, but must set {@link #webView}; the URL is loaded in onViewCreated.
 */
public class SimpleWebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    protected WebView webView;

    private String url;

    public static SimpleWebViewFragment newInstance(String url) {
        SimpleWebViewFragment fragment = new SimpleWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /** Keeps the URL (in the arguments when possible) and loads it when the WebView exists. */
    public void setUrl(String url) {
        this.url = url;
        Bundle args = getArguments();
        if (args != null) {
            args.putString(ARG_URL, url);
        } else if (!isStateSaved()) {
            args = new Bundle();
            args.putString(ARG_URL, url);
            setArguments(args);
        }
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String pageUrl = url;
        if (pageUrl == null && getArguments() != null) {
            pageUrl = getArguments().getString(ARG_URL);
        }
        if (webView != null && !TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }
}
