/*
 * Turns the device's active telephony subscriptions into SimInfo records holding MCC, MNC, roaming
 * flag and carrier name. The static method fetches the list through a guarded system-service call
 * and maps each SubscriptionInfo in order, so no state is shared between calls.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

@TargetApi(Build.VERSION_CODES.M)
@DoNotInline
public final class SubscriptionHelper {
    /**
     * Shared instance; the only method is static, so it carries no data.
     */
    public static final SubscriptionHelper instance = new SubscriptionHelper();

    private SubscriptionHelper() {
    }

    public static final List<SimInfo> getActiveSubscriptionInfoList(Context context) {
        List<SimInfo> result;
        // A null list here falls through to the empty-result branch below.
        List list = AndroidUtils.callSystemServiceSafely(SubscriptionServiceLookup.lookup, context, Context.TELEPHONY_SUBSCRIPTION_SERVICE, "getting active subcription info list", "SubscriptionManager");
        if (list != null) {
            // Capacity is the list size, or 10 if the list were not a Collection.
            result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (SubscriptionInfo subscriptionInfo : (Iterable<SubscriptionInfo>) list) {
                CharSequence carrierName;
                // On API 29 and above, MCC and MNC come from the SubscriptionInfoApi29 helpers
                // instead of the int getters. Roaming is true only when getDataRoaming() equals
                // DATA_ROAMING_ENABLE, and a null carrier name stays null.
                result.add(new SimInfo(AndroidUtils.isApiAchieved(Build.VERSION_CODES.Q) ? SubscriptionInfoApi29.extractMcc(subscriptionInfo) : Integer.valueOf(subscriptionInfo.getMcc()), AndroidUtils.isApiAchieved(Build.VERSION_CODES.Q) ? SubscriptionInfoApi29.extractMnc(subscriptionInfo) : Integer.valueOf(subscriptionInfo.getMnc()), subscriptionInfo.getDataRoaming() == SubscriptionManager.DATA_ROAMING_ENABLE, (carrierName = subscriptionInfo.getCarrierName()) != null ? carrierName.toString() : null));
            }
        } else {
            // An empty Kotlin list cannot be modified, so callers must not add to it.
            result = CollectionsKt.emptyList();
        }
        return result;
    }
}
