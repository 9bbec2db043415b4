/*
 * Binds the three views of VoteHoldingFragment and routes banner taps to onBannerClick; unbind
 * reverses all of it.
 */
package co.evrato.fancompanion.ui.navigation.vote;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.evrato.fancompanion.R;

public class VoteHoldingFragment_ViewBinding implements Unbinder {
  private VoteHoldingFragment target;

  /**
   * Kept only so that unbind can remove the click listener set here.
   */
  private View bannerView;

  @UiThread
  public VoteHoldingFragment_ViewBinding(final VoteHoldingFragment target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws here, and the description string names the field in
    // that error.
    view = Utils.findRequiredView(source, R.id.medium_banner, "field 'banner' and method 'onBannerClick'");
    target.banner = Utils.castView(view, R.id.medium_banner, "field 'banner'", ImageView.class);
    bannerView = view;
    // DebouncingOnClickListener drops taps that arrive right after one it has already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBannerClick();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.infoTextView = Utils.findRequiredViewAsType(source, R.id.info, "field 'infoTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoteHoldingFragment target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and the listener lets the fragment and its views be released after the
    // view is destroyed.
    target.banner = null;
    target.titleTextView = null;
    target.infoTextView = null;

    bannerView.setOnClickListener(null);
    bannerView = null;
  }
}
