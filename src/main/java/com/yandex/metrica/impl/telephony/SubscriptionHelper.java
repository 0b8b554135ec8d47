package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

@TargetApi(23)
@DoNotInline
public final class SubscriptionHelper {
    public static final SubscriptionHelper instance = new SubscriptionHelper();

    private SubscriptionHelper() {
    }

    public static final List<SimInfo> getActiveSubscriptionInfoList(Context context) {
        List<SimInfo> result;
        List list = (List) AndroidUtils.callSystemServiceSafely(SubscriptionServiceLookup.lookup, context, "telephony_subscription_service", "getting active subcription info list", "SubscriptionManager");
        if (list != null) {
            result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (SubscriptionInfo subscriptionInfo : (Iterable<SubscriptionInfo>) list) {
                CharSequence carrierName;
                // On API 29 and above, MCC and MNC come from the SubscriptionInfoApi29 helpers
                // instead of the int getters. Roaming is true only when getDataRoaming() equals 1
                // (DATA_ROAMING_ENABLE), and a null carrier name stays null.
                result.add(new SimInfo(AndroidUtils.isApiAchieved(29) ? SubscriptionInfoApi29.extractMcc(subscriptionInfo) : Integer.valueOf(subscriptionInfo.getMcc()), AndroidUtils.isApiAchieved(29) ? SubscriptionInfoApi29.extractMnc(subscriptionInfo) : Integer.valueOf(subscriptionInfo.getMnc()), subscriptionInfo.getDataRoaming() == 1, (carrierName = subscriptionInfo.getCarrierName()) != null ? carrierName.toString() : null));
            }
        } else {
            // A null list from the service call falls back to an empty list.
            result = CollectionsKt.emptyList();
        }
        return result;
    }
}
