/*
 * Checks how TemplateView fills the medium native ad layout. Depending on the ad, the secondary
 * line shows the advertiser or gives way to a star rating, and the button text changes. The ad's
 * content follows the last digit of its unit id.
 */
package com.calrodex.gamesdk.AdSdk;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrodex.gamesdk.R;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateViewTest {
    /** The ad's secondary line, rating bar and button as the template shows them. */
    private static String show(String adUnitId) {
        View screen = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.gnt_native_medium_view, null);
        TemplateView template = screen.findViewById(R.id.template_view);
        template.setNativeAd(new NativeAd(adUnitId, new ResponseInfo("1", null, new AdapterResponseInfo("AdMob Network")), null));
        TextView secondary = template.findViewById(R.id.secondary);
        RatingBar rating = template.findViewById(R.id.rating_bar);
        // A hidden view is written as "-", so each result shows which of the secondary line and
        // the rating bar is visible, followed by the button text.
        return (secondary.getVisibility() == View.VISIBLE ? secondary.getText() : "-") + " | "
                + (rating.getVisibility() == View.VISIBLE ? rating.getRating() : "-") + " | "
                + ((TextView) template.findViewById(R.id.cta)).getText();
    }

    @Test
    public void showsStoreAdvertiserOrRating() {
        List<String> shown = new ArrayList<>();
        for (String last : new String[]{"6", "2", "4"}) {   // advertiser only; store and advertiser; store with rating
            shown.add(show("ca-app-pub-0000000000000000/100000000" + last));
        }
        // The ad with a store and a rating shows the 5.0 rating in place of the advertiser, and
        // the advertiser-only ad's button reads Open.
        assertEquals(List.of("Advertiser 0006 | - | Open", "Advertiser 0002 | - | Install", "- | 5.0 | Install"), shown);
    }
}
