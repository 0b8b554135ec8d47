package billing;

import android.app.Activity;

import appstore.AppStore;
import logging.AppLogger;

/**
 * The remove-ads purchase: ads are removed once the app store says the product is owned.
 */
public final class RemoveAdsManager {
    public static final String PRODUCT_ID = "remove_ads";

    private RemoveAdsManager() {
    }

    public static boolean isAdsRemoved() {
        return AppStore.isOwned(PRODUCT_ID);
    }

    /** Asks the app store to buy the remove-ads product; source names the screen asking. */
    public static void showRemoveAds(Activity activity, String source) {
        boolean bought = AppStore.launchPurchase(activity, PRODUCT_ID);
        AppLogger.debug("Remove ads asked from %s: %s", source, bought ? "bought" : "not bought");
    }
}
