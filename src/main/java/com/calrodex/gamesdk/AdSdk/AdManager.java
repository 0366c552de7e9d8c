package com.calrodex.gamesdk.AdSdk;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Answers whether the player has bought the removal of ads.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * True once the game has set "RemoveAdsState", the same key AdmobAds reads.
     */
    public boolean isAdsRemoved() {
        return Cocos2dxHelper.getBoolForKey("RemoveAdsState", false);
    }
}
