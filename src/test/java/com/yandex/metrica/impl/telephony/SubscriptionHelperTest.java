/*
 * Robolectric tests that feed subscriptions through the shadowed SubscriptionManager and check
 * that SubscriptionHelper.getActiveSubscriptionInfoList converts them to SimInfo entries, or
 * returns an empty list when the call is refused.
 */
package com.yandex.metrica.impl.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionHelperTest {
    /**
     * The helper gets this same application context, so the subscriptions set on this manager's
     * shadow are the ones it reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);

    @Test
    public void listsEachActiveSubscription() {
        shadowOf(manager).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("310").setMnc("260")
                        .setDataRoaming(1).setCarrierName("Carrier A").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("262").setMnc("01")
                        .setDataRoaming(0).setCarrierName("Carrier B").buildSubscriptionInfo());

        List<SimInfo> sims = SubscriptionHelper.getActiveSubscriptionInfoList(context);

        // Entries come back in the order they were set. MCC and MNC strings are parsed to
        // Integers, and a roaming value of 1 becomes true.
        assertEquals(2, sims.size());
        assertEquals(Integer.valueOf(310), sims.get(0).mcc);
        assertEquals(Integer.valueOf(260), sims.get(0).mnc);
        assertTrue(sims.get(0).dataRoaming);
        assertEquals("Carrier A", sims.get(0).operatorName);
        assertEquals(Integer.valueOf(262), sims.get(1).mcc);
        // The MNC "01" parses to 1, so its leading zero is not kept.
        assertEquals(Integer.valueOf(1), sims.get(1).mnc);
        assertFalse(sims.get(1).dataRoaming);
        assertEquals("Carrier B", sims.get(1).operatorName);
    }

    @Test
    public void failingServiceGivesEmptyList() {
        shadowOf(manager).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("310").setMnc("260").buildSubscriptionInfo());
        // A subscription is still set, so the empty result comes from the denied permission, not
        // from a lack of subscriptions.
        shadowOf(manager).setReadPhoneStatePermission(false);

        assertTrue(SubscriptionHelper.getActiveSubscriptionInfoList(context).isEmpty());
    }
}
