/*
 * Shows the holding screen for closed voting: a banner image, a title and an HTML info text, all
 * read from app settings. Views are bound with ButterKnife in onCreateView and filled in
 * onViewCreated. onDestroyView cancels any banner load before the bindings are cleared. Tapping
 * the banner opens its configured link.
 */
package co.evrato.fancompanion.ui.navigation.vote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.util.HtmlUtil;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import javax.annotation.Nullable;

public class VoteHoldingFragment extends Fragment {

    @BindView(R.id.medium_banner)
    ImageView banner;
    @BindView(R.id.title)
    TextView titleTextView;
    @BindView(R.id.info)
    TextView infoTextView;

    private Unbinder unbinder;

    /**
     * Takes no arguments, because all content comes from AppSettings when the view is created.
     */
    public static VoteHoldingFragment newInstance() {
        return new VoteHoldingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tablets use their own layout. Both layouts must contain the medium_banner, title and
        // info views, since binding requires them.
        View v = inflater.inflate(RMApplication.isTablet ? R.layout.fragment_vote_holding_tablet : R.layout.fragment_vote_holding, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadBanner();
        populateTexts();
        setupPlaceholder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A banner load still on its way is dropped first, because its callback reads the bound
        // info text view.
        Picasso.with(getContext()).cancelRequest(banner);
        unbinder.unbind();
    }

    private void populateTexts() {
        String html = AppSettings.getString("vote_holding_text");
        // The info text is rendered from HTML, while the title is set as plain text.
        infoTextView.setText(HtmlUtil.fromHtml(html));

        String title = AppSettings.getString("vote_holding_title");
        titleTextView.setText(title);
    }

    @OnClick(R.id.medium_banner)
    public void onBannerClick() {
        // Nothing happens when no click URL is set, and the click is tracked only when a link is
        // opened. A target of "internal" opens the page inside the app with the primary colour;
        // any other value, even a missing one, opens it externally.
        String url = AppSettings.getString("ad_voting_closed_medium_click");
        String target = AppSettings.getString("ad_voting_closed_medium_target");

        if (!TextUtils.isEmpty(url)) {
            if ("internal".equals(target)) {
                UrlTools.openUrlInternally(getActivity(), url, R.color.colorPrimary);
            } else {
                UrlTools.openUrlExternally(getActivity(), url);
            }

            RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK, "Vote Holding Page");
        }
    }

    private void loadBanner() {
        String url = AppSettings.getString("ad_voting_closed_medium_banner");
        // Without a configured banner URL nothing is loaded, and the image view keeps whatever its
        // layout gives it.
        if (!TextUtils.isEmpty(url)) {
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    // Redraws the info text once the banner has loaded; load errors are ignored.
                    infoTextView.invalidate();
                }

                @Override
                public void onError() {

                }
            };

            Picasso.with(getContext()).load(UrlTools.fixUrl(url)).into(banner, callback);
        }
    }

    private void setupPlaceholder() {
        // No placeholder atm
    }
}
