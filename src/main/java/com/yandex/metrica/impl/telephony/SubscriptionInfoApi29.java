package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionInfo;

/**
 * MCC and MNC from the string getters of API 29, as Integer; null when absent.
 */
@TargetApi(Build.VERSION_CODES.Q)
public final class SubscriptionInfoApi29 {
    private SubscriptionInfoApi29() {
    }

    public static Integer extractMcc(SubscriptionInfo info) {
        return parse(info.getMccString());
    }

    public static Integer extractMnc(SubscriptionInfo info) {
        return parse(info.getMncString());
    }

    private static Integer parse(String value) {
        return value == null ? null : Integer.valueOf(value);
    }
}
