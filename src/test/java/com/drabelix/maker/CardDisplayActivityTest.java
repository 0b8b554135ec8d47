package com.drabelix.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.kaboom.apps.free.invitation.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardDisplayActivityTest {

    private CardDisplayActivity start() {
        return Robolectric.buildActivity(CardDisplayActivity.class).setup().get();
    }

    @Test
    public void startsResumedWithCardAndBottomBar() {
        CardDisplayActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layMainRelative).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layBottomButtons).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layButtonsEdit).getVisibility());
    }
}
