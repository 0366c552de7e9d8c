/*
 * The game's main activity. Creation sets up, in this order, the callback manager, utilities,
 * remote config, the full-ad waterfall, the log-dump thread, the AdMob ad bridge, Taichi,
 * attribution, billing and Facebook. Resume and pause are passed on to AdjustDelegate. Attribution
 * is set up once per process; everything else is set up on every creation.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.calrodex.gamesdk.AdSdk.WaterfallHelper;
import com.calrodex.gamesdk.AttrSdk.AttrSdk;
import com.calrodex.gamesdk.BaseSdk.CallbackManager;
import com.calrodex.gamesdk.FaceBook.FaceBookSdk;
import com.calrodex.gamesdk.R;

import org.cocos2dx.cpp.adjust.AdjustDelegate;
import org.cocos2dx.cpp.ads.AdmobAds;
import org.cocos2dx.cpp.ads.AdsJniHelper;
import org.cocos2dx.cpp.billing.BillingJniHelper;
import org.cocos2dx.cpp.facebook.FacebookJniHelper;
import org.cocos2dx.cpp.utils.LogDumpHelper;
import org.cocos2dx.cpp.utils.RemoteConfigDelegate;
import org.cocos2dx.cpp.utils.TaichiDelegate;
import org.cocos2dx.cpp.utils.UtilsDeleagte;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Static, so it outlives the activity: a second creation in the same process skips attribution
     * set-up.
     */
    private static boolean sAttrInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.init();
        UtilsDeleagte.getInstance().initWithActivity(this);
        RemoteConfigDelegate.getInstance().init(this);
        WaterfallHelper.getInstance().init(this);
        LogDumpHelper logDump = LogDumpHelper.getInstance();
        logDump.initWithActivity(this);
        // A thread can start only once. On a later creation the singleton's thread is past NEW,
        // and start() would throw IllegalThreadStateException.
        if (logDump.getState() == Thread.State.NEW) {
            logDump.start();
        }
        AdsJniHelper.init(this, mFrameLayout, new AdmobAds());
        TaichiDelegate.getInstance().initWithActivity(this);
        if (!sAttrInitialized) {
            sAttrInitialized = true;
            // AttrManager ignores the channel, and isDebug false selects Adjust's production
            // environment.
            AttrSdk.initialize(getApplication(), getString(R.string.adjust_app_token), "google_play", false);
        }
        BillingJniHelper.initWithActivity(this);
        FacebookJniHelper.initWithActivity(this);
        FaceBookSdk.init(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdjustDelegate.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdjustDelegate.getInstance().onActivityPaused(this);
    }
}
