package com.yandex.metrica.impl.telephony;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.function.Function;

public final class AndroidUtils {
    private static final String TAG = "AndroidUtils";

    private AndroidUtils() {
    }

    /**
     * Gets the system service by name and applies lookup to it. Gives null when there is no such
     * service, or when anything throws; the failure is logged with whatFor and serviceClassName.
     */
    @SuppressWarnings("unchecked")
    public static <T, R> R callSystemServiceSafely(Function<T, R> lookup, Context context, String serviceName,
                                                   String whatFor, String serviceClassName) {
        try {
            T service = (T) context.getSystemService(serviceName);
            return service == null ? null : lookup.apply(service);
        } catch (Throwable e) {
            Log.e(TAG, "Exception while " + whatFor + " from " + serviceClassName, e);
            return null;
        }
    }

    /** Whether the device runs at least the given API level. */
    public static boolean isApiAchieved(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
