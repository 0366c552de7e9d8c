package com.calrodex.gamesdk.AdSdk;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Equality and hashCode use only adId, so entries with the same id but different priority, index
 * or ad type count as equal. compareTo orders by priority, so it disagrees with equals.
 */
public class AdIdObject implements Comparable<AdIdObject>{
    private final String adId;
    private final int priority;
    private final int index;
    private final int adType;

    public AdIdObject(int index, int adType, int priority, String adId){
        this.index = index;
        this.adType = adType;
        this.priority = priority;
        this.adId = adId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AdIdObject adIdObject = (AdIdObject) obj;
        return Objects.equals(adId, adIdObject.adId);
    }

    @Override
    public int compareTo(AdIdObject object) {
        // Arguments are swapped so higher priority sorts first, e.g. priorities 3 and 1 order as
        // 3, 1.
        return Integer.compare(object.priority, this.priority);
    }
    public String getAdId() {
        return adId;
    }

    public int getAdType() {return this.adType;}
    public int getIndex() {
        return index;
    }
    public int getPriority() {
        return priority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(adId);
    }
    @NonNull
    @Override
    public String toString() {
        return "AdIdObject{" +
                "adId='" + adId + '\'' +
                ", priority=" + priority +
                ", index=" + index +
                '}';
    }
}
