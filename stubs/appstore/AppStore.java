package appstore;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service (Play billing), which is not served here and is
 * not rebuilt. It answers unpaid: a purchase never completes and nothing is owned, unless a test
 * marks a product owned itself.
 */
public final class AppStore {
    private static final Set<String> owned = new HashSet<>();

    private AppStore() {
    }

    /** Whether the store says the product is owned. */
    public static boolean isOwned(String productId) {
        return owned.contains(productId);
    }

    /** Asks the store to buy the product; the stand-in answers unpaid, so it gives false. */
    public static boolean launchPurchase(Activity activity, String productId) {
        return false;
    }

    /** For tests only: marks the product owned, as a completed purchase would, or not owned. */
    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }
}
