package co.evrato.fancompanion.ui.misc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import co.evrato.fancompanion.R;
import co.evrato.mercury.fragm.SimpleWebViewFragment;

import java.util.Observer;

/**
 * A web page over the grid (SSTO, GTL) with a close control at the top right. The close control
 * notifies the close observer, and handleBack steps back in the page's history.
 */
public class AdvancedWebviewFragment extends SimpleWebViewFragment {
    private Observer closeObserver;
    private Button closeButton;

    /**
     * grid gives a GridWebviewFragment, whose web view is paused and resumed with the grid's
     * media. Both callers pass false as flag, and nothing here depends on it.
     */
    public static AdvancedWebviewFragment newInstance(String url, boolean flag, boolean grid) {
        AdvancedWebviewFragment fragment = grid ? new GridWebviewFragment() : new AdvancedWebviewFragment();
        fragment.setUrl(url);
        return fragment;
    }

    /** The close control is shown only while an observer is set. */
    public void setCloseObserver(Observer observer) {
        this.closeObserver = observer;
        if (closeButton != null) {
            closeButton.setVisibility(observer != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        // Clickable, so taps on the margins never reach the grid underneath.
        root.setClickable(true);

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links stay in this web view, so handleBack has a history to step through.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeButton = new Button(getActivity());
        closeButton.setText(R.string.close);
        closeButton.setVisibility(closeObserver != null ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeObserver != null) {
                    closeObserver.update(null, null);
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        root.addView(closeButton, lp);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeButton = null;
    }

    /** Returns true when the page went back in its history, false when the caller should close it. */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
