/*
 * Offer parsed from the server list, holding description, offer id and download link, with payout
 * raised by 0.01 when the offer belongs to a circuit. Registering a view makes the whole view the
 * click target: each tap counts a click, notifies the base listener, then passes the offer to an
 * SlnCallback. The filtered flag, set by the request after construction, decides whether that
 * callback tracks redirects or just opens the link.
 */
package fenrelia.ads.sln;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fenrelia.ads.AbstractOfferInfo;

import java.util.List;

public class SlnOfferInfo extends AbstractOfferInfo {
  static {
    TAG = "SlOfferInfo";
  }
  public String description;
  long offerId;
  String downloadLink;
  /**
   * False until setFiltered runs, so an offer that was never set opens its link directly.
   */
  private boolean filtered;

  public SlnOfferInfo(@NonNull String packagename, @NonNull String circuit, @NonNull String title,
          String description, @NonNull String icon, float defaultPayout, long offerId,
          @NonNull String downloadLink) {
    super(packagename, title, icon, circuit, defaultPayout);
    this.description = description;
    // E.g. a default of 1.0 becomes 1.01 for an offer with a circuit; otherwise payout is left as
    // the base constructor set it.
    if (!circuit.isEmpty())
      this.payout = defaultPayout + 0.01f;
    this.offerId = offerId;
    this.downloadLink = downloadLink;
  }

  @Override
  public void registerViewForInteraction(View view, List<View> clickable) {
    // Only direct children are made non-clickable, so taps on them reach the parent's listener;
    // deeper descendants keep their flags.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ((ViewGroup) view).getChildAt(i).setClickable(false);
      }
    }
    // One callback for the registration, so its isLoading guard ignores taps while a click loads.
    final SlnCallback callback = new SlnCallback();
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The click is counted before the redirect handling starts.
        clicks++;
        callOnClickListener();
        callback.doSLAdsCallback(SlnOfferInfo.this, view);
      }
    });
  }

  @Override
  public void unregisterViewForInteraction(View view) {
    // Only the listener is removed; the child clickable flags cleared at registration stay false.
    view.setOnClickListener(null);
  }

  @Override
  public void reportImpression(View view) {
    impressions++;
    Log.d(TAG, this + " impressions:" + impressions);
  }

  @Override
  public String getAdBody() {
    return description;
  }

  @Override
  public int getAdNetwork() {
    return SL_ADS;
  }

  @Nullable
  @Override
  public String getCoverImageUrl() {
    return null;
  }

  @Nullable
  @Override
  public String getCallToActionText() {
    return "Download";
  }

  @Nullable
  @Override
  public View getAdChoiceView(View v) {
    return null;
  }

  @Override
  public void setUpViews(ViewGroup view, ImageView iconImageView, TextView titleTextView, TextView adBodyTextView, View coverImageView,
                         TextView callToActionTextView, TextView sponsorizedTextView) {

  }

  @Override
  public String toString() {
    // %f prints payout with six decimals, e.g. 1.010000.
    return String.format("%s(%s):  %s %s %f", "SL_ADS", circuit, packagename, title, payout);
  }

  public void setFiltered(boolean filter) {
    this.filtered = filter;
  }

  /**
   * Read by SlnCallback to choose between opening the link directly and following its redirects.
   */
  public boolean useFilter() {
    return filtered;
  }
}
