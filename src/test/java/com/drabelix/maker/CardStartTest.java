/*
 * Robolectric tests of how the editor picks its starting card from the SharedPreferences file
 * "Key". open() writes an image index and a colour there and then builds the activity, whose setup
 * reads them. The tests check, for chosen indexes, the template's background resource, texts,
 * sizes, colours, font tags and margins. They also cover the large template on a tall screen, a
 * plain colour background, and a gallery picture chosen through ACTION_GET_CONTENT, including the
 * storage-permission step on an older API level.
 */
package com.drabelix.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.kaboom.apps.free.invitation.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The card the editor opens on, from preferences "Key". */
@RunWith(RobolectricTestRunner.class)
public class CardStartTest {

    private static CardDisplayActivity open(int image, int color) {
        // commit writes synchronously, so the values are stored before setup reads them; each call
        // builds a new activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("Key", 0).edit()
                .putInt("image", image).putInt("color", color).commit();
        return Robolectric.buildActivity(CardDisplayActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int px(Activity a, int dimen) {
        return a.getResources().getDimensionPixelSize(dimen);
    }

    private static int topMargin(Activity a, int id) {
        return ((ViewGroup.MarginLayoutParams) a.findViewById(id).getLayoutParams()).topMargin;
    }

    @Test
    public void opensTheChosenInvitation() {
        CardDisplayActivity a = open(2, Color.WHITE);
        // Robolectric's drawable shadow records which resource the background was created from.
        assertEquals(R.drawable.party_01,
                shadowOf(a.findViewById(R.id.layMainRelative).getBackground()).getCreatedFromResId());
        assertEquals("Let's Party", text(a, R.id.txtText1));
        assertEquals("Bring your friends", text(a, R.id.txtText4));
        TextView second = a.findViewById(R.id.txtText2);
        assertEquals(px(a, R.dimen.size_subtitle), second.getTextSize(), 0.01);
        assertEquals(Color.parseColor("#004D40"), second.getCurrentTextColor());
        assertEquals("Kreon", second.getTag());
        assertEquals(px(a, R.dimen.margin_top_2), topMargin(a, R.id.txtText2));
        // This template fills no fifth text, so that slot is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.txtText5).getVisibility());

        // Index -2 gives the wedding template, with its own first line.
        a = open(-2, Color.WHITE);
        assertEquals("Save the Date", text(a, R.id.txtText1));
        assertEquals(R.drawable.wedding_01,
                shadowOf(a.findViewById(R.id.layMainRelative).getBackground()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void tallScreenReadsTheLargeTemplate() {
        CardDisplayActivity a = open(0, Color.WHITE);
        assertEquals("Happy Birthday", text(a, R.id.txtText1));
        assertEquals(px(a, R.dimen.margin_top_large_3), topMargin(a, R.id.txtText3));
    }

    @Test
    public void indexPastTheLastInvitationKeepsTheLayout() {
        // An index past the last template applies none of them, so the layout's own texts stay and
        // txtText5 stays visible.
        CardDisplayActivity a = open(7, Color.WHITE);
        assertEquals("Text 1", text(a, R.id.txtText1));
        assertTrue(a.findViewById(R.id.txtText5).isShown());
    }

    @Test
    public void savedColourPaintsTheCard() {
        // With index -3 the saved colour is set as a plain ColorDrawable background.
        CardDisplayActivity a = open(-3, Color.rgb(10, 120, 200));
        Drawable background = a.findViewById(R.id.layMainRelative).getBackground();
        assertEquals(Color.rgb(10, 120, 200), ((ColorDrawable) background).getColor());
    }

    @Test
    public void galleryPictureBecomesTheBackgroundUpright() throws Exception {
        // Robolectric's MediaStore gives a picture of the hinted size; EXIF comes from the file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Robolectric decodes this file Uri as a 40 by 20 bitmap, and the EXIF tag written next
        // asks for a 90 degree turn.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(picture), 40, 20);
        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        CardDisplayActivity a = open(-1, Color.WHITE);
        View card = a.findViewById(R.id.layMainRelative);
        Drawable before = card.getBackground();
        ShadowActivity shadow = shadowOf(a);
        // Index -1 starts a picker for images with ACTION_GET_CONTENT at startup.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick leaves the very same background drawable in place.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertSame(before, card.getBackground());

        a = open(-1, Color.WHITE);
        shadow = shadowOf(a);
        pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Bitmap background = ((BitmapDrawable) a.findViewById(R.id.layMainRelative).getBackground()).getBitmap();
        // Turned by 90 degrees, the 40 by 20 picture becomes 20 wide and 40 high.
        assertEquals(20, background.getWidth());
        assertEquals(40, background.getHeight());

        // An older device asks to read storage first; the grant opens the picker, and the
        // picture comes as a content Uri.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set to 23 for this part only and restored in
        // finally, which keeps the other tests on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            a = open(-1, Color.WHITE);
            shadow = shadowOf(a);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            assertEquals("android.permission.READ_EXTERNAL_STORAGE", asked.requestedPermissions[0]);
            // The permission request is itself recorded as an activity started for result with the
            // same code; reading it here leaves the picker as the next started activity, once the
            // grant below has arrived without finishing the editor.
            assertEquals(asked.requestCode, shadow.getNextStartedActivityForResult().requestCode);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertFalse(a.isFinishing());
            int picker = shadow.getNextStartedActivityForResult().requestCode;
            Uri content = Uri.parse("content://media/external/images/media/7");
            // The content Uri gets the same size hint and the same file bytes, so the EXIF
            // rotation applies here too.
            ShadowBitmapFactory.provideWidthAndHeightHints(content, 40, 20);
            byte[] jpeg = Files.readAllBytes(picture.toPath());
            shadowOf(a.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(jpeg));
            // Handed straight to the launcher, since Robolectric's own delivery follows SDK_INT.
            a.getActivityResultRegistry().dispatchResult(picker, Activity.RESULT_OK, new Intent().setData(content));
            background = ((BitmapDrawable) a.findViewById(R.id.layMainRelative).getBackground()).getBitmap();
            assertEquals(20, background.getWidth());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
