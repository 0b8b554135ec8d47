/*
 * A method reference that asks a SubscriptionManager for its active subscriptions, in the Function
 * shape that AndroidUtils.callSystemServiceSafely applies; that call yields null if the service is
 * missing or the lookup throws.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;
import java.util.function.Function;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public final class SubscriptionServiceLookup {
    /** Asks a SubscriptionManager for its active subscriptions. */
    public static final Function<SubscriptionManager, List<SubscriptionInfo>> lookup =
            SubscriptionManager::getActiveSubscriptionInfoList;

    private SubscriptionServiceLookup() {
    }
}
