/*
 * Robolectric tests that drive the card editor the way a user would: clicks on its views, taps in
 * its popups and presses on its alert buttons, each followed by idling the main looper so that
 * posted work runs before the asserts. Most tests begin with start(), which leaves the activity
 * resumed with the delayed info popup closed. Dialogs are read through ShadowDialog's record of
 * the latest one. AppStore's test ownership is reset after each test.
 */
package com.drabelix.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.kaboom.apps.free.invitation.maker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import appstore.AppStore;
import billing.RemoveAdsManager;
import colorwheel.ColorWheelView;

@RunWith(RobolectricTestRunner.class)
public class CardDisplayActivityTest {
    /**
     * Kept from the latest start() so a test can pause and resume that same activity.
     */
    private ActivityController<CardDisplayActivity> controller;

    @After
    public void resetStore() {
        // Ownership is set through a static call, so it is put back to not owned after each test;
        // otherwise the remove-ads test would leave the product owned for the tests that follow.
        AppStore.setOwnedForTest(RemoveAdsManager.PRODUCT_ID, false);
    }

    /** Starts the editor and closes the info popup that shows after 0.5 s, as a user would. */
    private CardDisplayActivity start() {
        controller = Robolectric.buildActivity(CardDisplayActivity.class).setup();
        // Moves the main looper's clock 500 ms forward, which runs the delayed post that shows the
        // info popup, so the latest dialog is that popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(ShadowDialog.getLatestDialog(), R.id.layAccept);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latestDialog() {
        // Runs pending main-thread work first, so a dialog that a click has only posted is already
        // shown and recorded.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click lets the work the handler posted, such as closing this dialog or
        // opening the next one, finish before the caller checks.
        idle();
    }

    /**
     * This works only on AlertDialogs, because the cast fails on a plain Dialog; button is a
     * DialogInterface constant such as BUTTON_POSITIVE.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private static TextView text(CardDisplayActivity a, int id) {
        return a.findViewById(id);
    }

    /** Selects a text, taps Font and gives the edit popup. */
    private static Dialog openEditPopup(CardDisplayActivity a, TextView t) {
        t.performClick();
        a.findViewById(R.id.btnFontStyle).performClick();
        return latestDialog();
    }

    /**
     * Edit mode means the edit bar shows and the bottom bar is gone.
     */
    private static boolean editing(CardDisplayActivity a) {
        return a.findViewById(R.id.layButtonsEdit).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.layBottomButtons).getVisibility() == View.GONE;
    }

    @Test
    public void startsResumedWithCardAndBottomBar() {
        CardDisplayActivity a = start();
        assertTrue(a.findViewById(R.id.layMainRelative).isShown());
        assertTrue(a.findViewById(R.id.layBottomButtons).isShown());
        assertFalse(a.findViewById(R.id.layButtonsEdit).isShown());
    }

    @Test
    public void infoPopupShowsUntilDontShowAgain() {
        Robolectric.buildActivity(CardDisplayActivity.class).setup();
        // Before 500 ms of looper time have passed, no dialog has been made yet.
        assertNull(latestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog info = latestDialog();
        assertTrue(info.isShowing());
        tap(info, R.id.btn_DontShow);
        assertFalse(info.isShowing());

        CardDisplayActivity a = Robolectric.buildActivity(CardDisplayActivity.class).setup().get();
        // A second activity, given a full second of looper time, shows no new popup, so the latest
        // dialog is still the one dismissed above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(info, latestDialog());

        // The info button still opens the popup by hand after Don't show again.
        a.findViewById(R.id.layInfo).performClick();
        info = latestDialog();
        assertTrue(info.isShowing());
        tap(info, R.id.layAccept);
        assertFalse(info.isShowing());
    }

    @Test
    public void selectDragAndDeselectText() {
        CardDisplayActivity a = start();
        TextView t = text(a, R.id.txtText2);
        t.performClick();
        assertNotNull(t.getBackground());
        assertTrue(editing(a));

        float x = t.getX();
        float y = t.getY();
        // A down at (100, 100) followed by a move to (150, 130) is a drag of 50 by 30 pixels, and
        // the text's position follows it by that amount.
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 130, 0));
        idle();
        assertEquals(x + 50, t.getX(), 0.01);
        assertEquals(y + 30, t.getY(), 0.01);

        // Selecting another text clears the first one's highlight background; the save-card button
        // then clears the selection and leaves edit mode.
        text(a, R.id.txtText1).performClick();
        assertNull(t.getBackground());
        a.findViewById(R.id.btnSaveCard).performClick();
        assertNull(text(a, R.id.txtText1).getBackground());
        assertFalse(editing(a));
    }

    @Test
    public void editPopupWritesWordsFontAndStyleOnDone() {
        CardDisplayActivity a = start();
        TextView t = text(a, R.id.txtText1);
        Dialog edit = openEditPopup(a, t);
        EditText words = edit.findViewById(R.id.textToEdit);
        // The popup opens with the text's current words, and with its font name on the font
        // button.
        assertEquals("Happy Birthday", words.getText().toString());
        assertEquals("Great Vibes", ((TextView) edit.findViewById(R.id.font00)).getText().toString());

        words.setText("Welcome");
        tap(edit, R.id.font00);
        // The font button opens a second popup; picking a font closes it and writes that font's
        // name back on the button.
        Dialog fonts = latestDialog();
        tap(fonts, R.id.font16);
        assertFalse(fonts.isShowing());
        assertEquals("Lobster", ((TextView) edit.findViewById(R.id.font00)).getText().toString());
        tap(edit, R.id.btnBold);
        tap(edit, R.id.btnItalic);
        tap(edit, R.id.btnUnderline);
        tap(edit, R.id.btnAlignRight);
        tap(edit, R.id.btnDone);

        assertFalse(edit.isShowing());
        assertEquals("Welcome", t.getText().toString());
        assertEquals("Lobster", t.getTag());
        assertEquals(Typeface.BOLD_ITALIC, t.getTypeface().getStyle());
        assertTrue((t.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(Gravity.TOP | Gravity.RIGHT, t.getGravity());

        // Cancel drops both the new words and the italic toggle, so the text keeps what Done wrote
        // before.
        edit = openEditPopup(a, t);
        ((EditText) edit.findViewById(R.id.textToEdit)).setText("Changed");
        tap(edit, R.id.btnItalic);
        tap(edit, R.id.btnCancel);
        assertFalse(edit.isShowing());
        assertEquals("Welcome", t.getText().toString());
        assertEquals(Typeface.BOLD_ITALIC, t.getTypeface().getStyle());

        edit = openEditPopup(a, t);
        // The style buttons start from the text's current style, so tapping bold and italic again
        // on a bold italic text turns both off and leaves NORMAL.
        tap(edit, R.id.btnBold);
        tap(edit, R.id.btnItalic);
        tap(edit, R.id.btnDone);
        assertEquals(Typeface.NORMAL, t.getTypeface().getStyle());
    }

    /** Opens the edit popup on a text, changes only its words and taps Done. */
    private static void rewordOnly(CardDisplayActivity a, TextView t, String words) {
        Dialog edit = openEditPopup(a, t);
        ((EditText) edit.findViewById(R.id.textToEdit)).setText(words);
        tap(edit, R.id.btnDone);
    }

    @Test
    public void eachPopupStartsFromItsOwnText() {
        CardDisplayActivity a = start();
        TextView first = text(a, R.id.txtText1);
        Dialog edit = openEditPopup(a, first);
        tap(edit, R.id.btnBold);
        tap(edit, R.id.btnUnderline);
        tap(edit, R.id.btnAlignRight);
        tap(edit, R.id.btnDone);

        TextView second = text(a, R.id.txtText2);
        // The second text's style and gravity are read before rewording it, which shows that Done
        // writes back that text's own state and not the first text's.
        int style = second.getTypeface().getStyle();
        int gravity = second.getGravity();
        rewordOnly(a, second, "Laura & Dan");
        assertEquals(style, second.getTypeface().getStyle());
        assertEquals(0, second.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertTrue((second.getPaintFlags() & Paint.ANTI_ALIAS_FLAG) != 0);
        assertEquals(gravity, second.getGravity());

        // Rewording the first text alone keeps its earlier right alignment and underline.
        rewordOnly(a, first, "Welcome");
        assertEquals(Gravity.TOP | Gravity.RIGHT, first.getGravity());
        assertTrue((first.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // Opening the add-text popup and cancelling it must not carry its empty words or its Add
        // label into the next edit popup.
        a.findViewById(R.id.layEditText).performClick();
        tap(latestDialog(), R.id.btnCancel);
        edit = openEditPopup(a, first);
        assertEquals("Welcome", ((EditText) edit.findViewById(R.id.textToEdit)).getText().toString());
        assertEquals("Done", ((TextView) edit.findViewById(R.id.txtDone)).getText().toString());
    }

    @Test
    public void addTextFillsNextSlotUntilTen() {
        CardDisplayActivity a = start();
        // Each add fills the next free slot from txtNewText1 to txtNewText10, and the popup's done
        // label reads Add.
        for (int slot = 1; slot <= 10; slot++) {
            a.findViewById(R.id.layEditText).performClick();
            Dialog edit = latestDialog();
            assertEquals("Add", ((TextView) edit.findViewById(R.id.txtDone)).getText().toString());
            ((EditText) edit.findViewById(R.id.textToEdit)).setText("Line " + slot);
            tap(edit, R.id.btnDone);
        }
        TextView first = text(a, R.id.txtNewText1);
        TextView last = a.findViewById(a.getResources().getIdentifier("txtNewText10", "id", a.getPackageName()));
        assertTrue(first.isShown());
        assertEquals("Line 1", first.getText().toString());
        assertEquals("Line 10", last.getText().toString());
        assertTrue(last.isShown());
        // Added texts can be selected like the template ones: once the selection has moved to
        // txtText1, clicking the tenth added text gives it the highlight.
        text(a, R.id.txtText1).performClick();
        last.performClick();
        assertNotNull(last.getBackground());

        // With all ten slots used, the add button shows an AlertDialog with the no_more_text
        // message instead of the edit popup.
        a.findViewById(R.id.layEditText).performClick();
        Dialog full = latestDialog();
        assertTrue(full instanceof AlertDialog);
        assertEquals(a.getString(R.string.no_more_text),
                ((TextView) full.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void textColourFromWheelOnOkOnly() {
        CardDisplayActivity a = start();
        TextView t = text(a, R.id.txtText3);
        int before = t.getCurrentTextColor();
        t.performClick();

        // Cancel leaves the colour as it was, and OK applies the red that was touched.
        press(openWheelAndTouchRed(a), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, t.getCurrentTextColor());
        press(openWheelAndTouchRed(a), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, t.getCurrentTextColor());
    }

    /**
     * Searches depth first for the first ColorWheelView under view, and gives null when there is
     * none.
     */
    private static ColorWheelView findWheel(View view) {
        if (view instanceof ColorWheelView) {
            return (ColorWheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorWheelView wheel = findWheel(((ViewGroup) view).getChildAt(i));
                if (wheel != null) {
                    return wheel;
                }
            }
        }
        return null;
    }

    /**
     * Taps Colour and touches the wheel's right edge, whose nearest dot is the outer ring's at
     * angle 0: pure red.
     */
    private static Dialog openWheelAndTouchRed(CardDisplayActivity a) {
        a.findViewById(R.id.btnFontColor).performClick();
        Dialog picker = latestDialog();
        ColorWheelView wheel = findWheel(picker.getWindow().getDecorView());
        // The wheel must have been laid out: at zero size every dot sits at the same point, and
        // the centre dot, which is white, would win because only a strictly nearer dot replaces
        // the current pick.
        assertTrue(wheel.getWidth() > 0);
        // Worked case: with density 10 and a width of 400, the ring step is 400 / 2 / 10 = 20, so
        // ring 9's dot 0 is at x = 200 + 9 * 20 = 380 on the centre row. That dot is 19 px from
        // the touch at 399, while its neighbour is about 29 px away. The dot's hue is 0 and its
        // saturation is 9 / 9 = 1, so HSV (0, 1, 1) is Color.RED.
        float x = wheel.getWidth() - 1;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return picker;
    }

    @Test
    public void sizeButtonsStepByTwoPixels() {
        CardDisplayActivity a = start();
        TextView t = text(a, R.id.txtText1);
        float size = t.getTextSize();
        t.performClick();
        // Plus and minus change the selected text's size by 2 pixels each, so one plus and then
        // two minus leave it 2 below where it started.
        a.findViewById(R.id.btnFontPlus).performClick();
        assertEquals(size + 2, t.getTextSize(), 0.01);
        a.findViewById(R.id.btnFontMinus).performClick();
        a.findViewById(R.id.btnFontMinus).performClick();
        assertEquals(size - 2, t.getTextSize(), 0.01);
    }

    @Test
    public void deleteAsksThenHidesText() {
        CardDisplayActivity a = start();
        TextView t = text(a, R.id.txtText4);
        t.performClick();
        a.findViewById(R.id.btnDelete).performClick();
        // Cancelling the delete prompt keeps the text; confirming it hides the text with GONE and
        // leaves edit mode.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(t.isShown());

        a.findViewById(R.id.btnDelete).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, t.getVisibility());
        assertFalse(editing(a));
    }

    @Test
    public void exitAndBackAskThenFinish() {
        CardDisplayActivity a = start();
        // Exit asks first: the negative button keeps the activity open, and the positive button
        // finishes it; back asks in the same way instead of finishing at once.
        a.findViewById(R.id.layExit).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.layExit).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        a = start();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    /**
     * Native graphics gives real pixels, so the saved file decodes to a bitmap with the card's
     * size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheCardAsJpegAndShowsIt() {
        CardDisplayActivity a = start();
        View card = a.findViewById(R.id.layMainRelative);
        a.findViewById(R.id.laySave).performClick();
        Dialog ask = latestDialog();
        // No closes the prompt and keeps the editor open; Yes saves the card, finishes the editor
        // and starts SaveActivity.
        tap(ask, R.id.btnTerminateNo);
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.laySave).performClick();
        tap(latestDialog(), R.id.btnTerminateYes);
        assertTrue(a.isFinishing());
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("img_saved");
        // The file must sit in Pictures/<app name> under external storage and be named invitation_
        // followed by digits and .jpeg.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + a.getString(R.string.app_name));
        assertEquals(dir, new File(path).getParentFile());
        assertTrue(new File(path).getName().matches("invitation_\\d+\\.jpeg"));
        // decodeFile fills outMimeType in the options, which proves the bytes are JPEG whatever
        // the file's extension says.
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(path, jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertEquals(card.getWidth(), saved.getWidth());
        assertEquals(card.getHeight(), saved.getHeight());
        // The first insert into the content resolver is the media row, and its _data column holds
        // the same path.
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(path, row.getAsString("_data"));

        // Feeding the same intent to SaveActivity shows the saved file at the card's width.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        Drawable image = ((ImageView) save.findViewById(R.id.imgSaved)).getDrawable();
        assertEquals(card.getWidth(), image.getIntrinsicWidth());
    }

    @Test
    public void removeAdsStaysUntilOwnedThenHidesOnResume() {
        CardDisplayActivity a = start();
        View removeAds = a.findViewById(R.id.layRemoveAds);
        assertTrue(removeAds.isShown());
        removeAds.performClick();
        // Pause and resume make the activity check ownership again; a click alone, while the
        // product is not owned, leaves the button shown.
        controller.pause().resume();
        assertTrue(removeAds.isShown());

        // Once the store reports the product as owned, the next resume hides the button.
        AppStore.setOwnedForTest(RemoveAdsManager.PRODUCT_ID, true);
        controller.pause().resume();
        assertEquals(View.GONE, removeAds.getVisibility());
    }
}
