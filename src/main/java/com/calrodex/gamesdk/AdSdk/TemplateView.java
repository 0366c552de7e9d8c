/*
 * Shows one native ad in an inflated layout. onFinishInflate looks up the child views by id, and
 * setNativeAd later fills them from the ad's assets and registers each with the enclosing
 * NativeAdView. setNativeAd depends on that lookup, since every view field stays null until
 * inflation finishes.
 */
package com.calrodex.gamesdk.AdSdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calrodex.gamesdk.R;

public class TemplateView extends FrameLayout
{

    private ConstraintLayout background;
    private TextView headlineView;
    private TextView secondaryView;
    private RatingBar ratingBar;
    private TextView bodyView;
    private ImageView iconView;
    private MediaView mediaView;
    private Button callToActionView;

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;

    /**
     * True only when a store name is present and the advertiser is empty; if both are set, the
     * advertiser takes the secondary line.
     */
    private boolean hasStoreOnly(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // Each id must exist in the inflated layout. ratingBar is dereferenced at once, so a
        // missing rating bar fails here, while a missing body view is tolerated later.
        nativeAdView = findViewById(R.id.native_ad_view);
        headlineView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary);
        bodyView = findViewById(R.id.body);
        ratingBar = findViewById(R.id.rating_bar);
        // Disabled so the bar only displays the ad's rating and the user can't change it.
        ratingBar.setEnabled(false);
        callToActionView = findViewById(R.id.cta);
        iconView = findViewById(R.id.icon);
        mediaView = findViewById(R.id.media_view);
        background = findViewById(R.id.background);
    }

    /**
     * Must run after inflation. The ad is kept in a field, and its assets are read once at the top
     * so the branches below can pick between them.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        callToActionView.setText(nativeAd.getCallToAction());
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();

        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setMediaView(mediaView);
        secondaryView.setVisibility(View.VISIBLE);
        // Example: store set and advertiser empty registers the line as the store view and shows
        // the store. If an advertiser is set, it is registered and its text is shown instead. If
        // neither is set, the line gets empty text and no view is registered.
        if (hasStoreOnly(nativeAd)) {
            nativeAdView.setStoreView(secondaryView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryView);
            store = advertiser;
        } else {
            store = "";
        }
        headlineView.setText(headline);

        // A positive rating hides the secondary line and shows and registers the rating bar. A
        // null or zero rating shows the store or advertiser text instead.
        if (starRating != null && starRating > 0) {
            secondaryView.setVisibility(View.GONE);
            ratingBar.setVisibility(VISIBLE);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);

        } else {
            secondaryView.setText(store);
            secondaryView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }

        // With no icon the view is hidden rather than left showing an earlier ad's image.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Guarded because the layout may have no body view; then the body text is dropped.
        if (bodyView != null) {
            bodyView.setText(body);
            nativeAdView.setBodyView(bodyView);
        }

        // Set the media content.
        MediaContent mediaContent = nativeAd.getMediaContent();
        // Media content is set here only when it has video.
        if (mediaContent != null && mediaContent.hasVideoContent()) {
            mediaView.setMediaContent(mediaContent);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adview's MediaView
        // with the media content from the native ad.
        nativeAdView.setNativeAd(nativeAd);
    }
}
