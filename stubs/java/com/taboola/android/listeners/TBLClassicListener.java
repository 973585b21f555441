// Stand-in for the Taboola SDK, which is not served for this build: it never has content.
package com.taboola.android.listeners;

/**
 * What a recommendation unit reports. onItemClick returns true to let the SDK open the item.
 */
public abstract class TBLClassicListener {
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic,
                               String customData) {
        return true;
    }

    public void onAdReceiveSuccess() {
    }

    public void onAdReceiveFail(String error) {
    }
}
