/*
 * Runs the card editor: it shows an invitation background with preset texts, lets the user select,
 * drag, restyle, delete and add texts, and saves the composed layout as a JPEG. Stored preferences
 * choose the start-up background: an <invitation> entry from an XML asset picked by screen aspect
 * ratio, a picked gallery image, or a plain color. A tapped text becomes selectedText, which the
 * edit bar, the edit popup and the drag handler all act on; popup choices wait in fields until
 * applyTextEdit commits them. Saving draws mainLayout into a bitmap, writes it under Pictures,
 * registers it with MediaStore and opens SaveActivity with its path.
 */
package com.drabelix.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;

import com.kaboom.apps.free.invitation.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import billing.RemoveAdsManager;
import colordialog.ColorDialogBuilder;
import colorwheel.ColorWheelView;
import logging.AppLogger;
import permissions.PermissionHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activity is its own OnTouchListener, so one handler drags whichever text is selected.
 * selectTextForEditing attaches it to the new selection, and every selection change and
 * clearTextSelection detach it from the old one.
 */
public class CardDisplayActivity extends AppCompatActivity
        implements View.OnTouchListener
{
    private RelativeLayout mainLayout;
    private LinearLayout saveLayout;
    private LinearLayout exitLayout;
    private LinearLayout infoLayout;
    private LinearLayout saveCardButton;
    private LinearLayout fontStyleButton;
    private LinearLayout fontColorButton;
    private LinearLayout deleteButton;
    private LinearLayout removeAdsLayout;
    private LinearLayout fontMinusButton;
    private LinearLayout fontPlusButton;
    private LinearLayout editButtonsLayout;
    private LinearLayout bottomButtonsLayout;
    private LinearLayout editTextLayout;
    /**
     * The text view that the edit bar, the edit popup, the color picker and dragging act on. It is
     * null until the first text is tapped or added, and deselecting does not null it again.
     */
    private TextView selectedText;
    /**
     * Preset texts filled by loadInvitationFromXml; each one's tag holds the font display name
     * that the edit popup shows and applyTextEdit rewrites.
     */
    private TextView presetText1;
    private TextView presetText2;
    private TextView presetText3;
    private TextView presetText4;
    private TextView presetText5;
    /**
     * Slots for added text, taken in order by addNewText; slots 6 to 10 are looked up by id when
     * needed and have no fields.
     */
    private TextView customText1;
    private TextView customText2;
    private TextView customText3;
    private TextView customText4;
    private TextView customText5;
    /**
     * Holds "left", "center" or "right". It is set by the alignment buttons, or from the selected
     * text's gravity when the popup opens, and applyTextEdit reads it to choose the committed
     * gravity.
     */
    private String textAlignment;
    /**
     * Absolute path of the JPEG written by the last save, sent to SaveActivity under the
     * "img_saved" extra.
     */
    private String savedImagePath;
    /**
     * Loaded in bindViews and played on the size buttons as press feedback.
     */
    private Animation pushAnimation;
    /**
     * These dialogs are created once in onCreate and refilled with setContentView each time they
     * are shown, so their inner views and click listeners are rebuilt on every show.
     */
    private Dialog infoDialog;
    private Dialog editTextDialog;
    private Dialog saveDialog;
    /**
     * Counts presses of the add-text button: press n, for n from 1 to 10, fills slot txtNewText n;
     * from 11 on, a limit message is shown instead.
     */
    int newTextCount = 0;
    /**
     * Last color stored by the color picker. It seeds the wheel the next time it opens and is
     * shared by all texts rather than read from the selected one.
     */
    int selectedTextColor = Color.WHITE;
    /**
     * Read from the "image" preference: -1 shows a picked gallery image, -3 a plain color, and any
     * other value goes to loadInvitationFromXml, where -2 means the second <invitation> entry and
     * other values are an index into the entries.
     */
    int backgroundChoice = 0;
    /**
     * Difference between the dragged view's position and the finger's raw screen position,
     * captured on ACTION_DOWN so the view keeps the same offset from the finger while it moves.
     */
    float dragOffsetX, dragOffsetY;
    /**
     * Plain background color from the "color" preference, white if none is stored; used only when
     * backgroundChoice is -3.
     */
    int backgroundColor = Color.WHITE;
    /**
     * Style toggle state for the edit popup, 0 off and 1 on. showEditTextDialog sets them from
     * the selected text; the toggles change them until Done.
     */
    int italicFlag = 0;
    int boldFlag = 0;
    int underlineFlag = 0;
    int saveConfirmedFlag = 0;
    /**
     * 1 while the edit popup was opened by addNewText; applyTextEdit and cancelEdit reset it to 0.
     */
    int addingNewTextFlag = 0;
    /**
     * Set to 1 by addNewText; only cancelEdit reads it, to bring back the bottom bar, and then
     * clears it.
     */
    int editModeFlag = 0;
    private AlertDialog fontDialog;
    /**
     * Asset file name under fonts/ chosen in the font picker, such as font01.otf. While it is
     * null, applyTextEdit keeps the selected text's current typeface and only restyles it.
     */
    private String selectedFontFile = null;
    /**
     * Folder for saved cards, rebuilt on each save as the external storage root plus /Pictures/,
     * the app name and a trailing slash.
     */
    private static String saveDirectory;
    /**
     * Read and write storage permissions, requested together by saveCardToStorage before a save
     * below API 30.
     */
    private static final String[] storagePermissions;

    /**
     * Static handle to the running editor, set in bindViews and cleared in onDestroy. Because it
     * is a WeakReference, it does not by itself keep a finished activity in memory.
     */
    public static WeakReference<Activity> activityRef;

    /**
     * Maps the <background> names used in the invitation XML to drawable ids. A name missing from
     * the map makes the lookup return null, and the layout keeps the background it already had.
     */
    private static final Map<String, Integer> backgroundResourceIds = new HashMap<>();

    static {
        backgroundResourceIds.put("babyshower_01", R.drawable.babyshower_01);
        backgroundResourceIds.put("babyshower_02", R.drawable.babyshower_02);
        backgroundResourceIds.put("babyshower_03", R.drawable.babyshower_03);
        backgroundResourceIds.put("babyshower_04", R.drawable.babyshower_04);
        backgroundResourceIds.put("babyshower_05", R.drawable.babyshower_05);
        backgroundResourceIds.put("babyshower_06", R.drawable.babyshower_06);
        backgroundResourceIds.put("babyshower_07", R.drawable.babyshower_07);
        backgroundResourceIds.put("babyshower_08", R.drawable.babyshower_08);
        backgroundResourceIds.put("babyshower_09", R.drawable.babyshower_09);
        backgroundResourceIds.put("babyshower_10", R.drawable.babyshower_10);
        backgroundResourceIds.put("babyshower_11", R.drawable.babyshower_11);
        backgroundResourceIds.put("babyshower_12", R.drawable.babyshower_12);

        backgroundResourceIds.put("birthday_01", R.drawable.birthday_01);
        backgroundResourceIds.put("birthday_02", R.drawable.birthday_02);
        backgroundResourceIds.put("birthday_03", R.drawable.birthday_03);
        backgroundResourceIds.put("birthday_04", R.drawable.birthday_04);
        backgroundResourceIds.put("birthday_05", R.drawable.birthday_05);
        backgroundResourceIds.put("birthday_06", R.drawable.birthday_06);
        backgroundResourceIds.put("birthday_07", R.drawable.birthday_07);
        backgroundResourceIds.put("birthday_08", R.drawable.birthday_08);
        backgroundResourceIds.put("birthday_09", R.drawable.birthday_09);
        backgroundResourceIds.put("birthday_10", R.drawable.birthday_10);
        backgroundResourceIds.put("birthday_11", R.drawable.birthday_11);
        backgroundResourceIds.put("birthday_12", R.drawable.birthday_12);
        backgroundResourceIds.put("birthday_13", R.drawable.birthday_13);
        backgroundResourceIds.put("birthday_14", R.drawable.birthday_14);
        backgroundResourceIds.put("birthday_15", R.drawable.birthday_15);
        backgroundResourceIds.put("birthday_16", R.drawable.birthday_16);
        backgroundResourceIds.put("birthday_17", R.drawable.birthday_17);
        backgroundResourceIds.put("birthday_18", R.drawable.birthday_18);
        backgroundResourceIds.put("birthday_19", R.drawable.birthday_19);
        backgroundResourceIds.put("birthday_20", R.drawable.birthday_20);

        backgroundResourceIds.put("christening_01", R.drawable.christening_01);
        backgroundResourceIds.put("christening_02", R.drawable.christening_02);
        backgroundResourceIds.put("christening_03", R.drawable.christening_03);
        backgroundResourceIds.put("christening_04", R.drawable.christening_04);

        backgroundResourceIds.put("communion_01", R.drawable.communion_01);
        backgroundResourceIds.put("communion_02", R.drawable.communion_02);
        backgroundResourceIds.put("communion_03", R.drawable.communion_03);
        backgroundResourceIds.put("communion_04", R.drawable.communion_04);
        backgroundResourceIds.put("communion_05", R.drawable.communion_05);
        backgroundResourceIds.put("communion_06", R.drawable.communion_06);
        backgroundResourceIds.put("communion_07", R.drawable.communion_07);
        backgroundResourceIds.put("communion_08", R.drawable.communion_08);
        backgroundResourceIds.put("communion_09", R.drawable.communion_09);
        backgroundResourceIds.put("communion_10", R.drawable.communion_10);
        backgroundResourceIds.put("communion_11", R.drawable.communion_11);
        backgroundResourceIds.put("communion_12", R.drawable.communion_12);

        backgroundResourceIds.put("party_01", R.drawable.party_01);
        backgroundResourceIds.put("party_02", R.drawable.party_02);
        backgroundResourceIds.put("party_03", R.drawable.party_03);
        backgroundResourceIds.put("party_04", R.drawable.party_04);
        backgroundResourceIds.put("party_05", R.drawable.party_05);
        backgroundResourceIds.put("party_06", R.drawable.party_06);
        backgroundResourceIds.put("party_07", R.drawable.party_07);
        backgroundResourceIds.put("party_08", R.drawable.party_08);
        backgroundResourceIds.put("party_09", R.drawable.party_09);
        backgroundResourceIds.put("party_10", R.drawable.party_10);

        backgroundResourceIds.put("wedding_01", R.drawable.wedding_01);
        backgroundResourceIds.put("wedding_02", R.drawable.wedding_02);
        backgroundResourceIds.put("wedding_03", R.drawable.wedding_03);
        backgroundResourceIds.put("wedding_04", R.drawable.wedding_04);
        backgroundResourceIds.put("wedding_05", R.drawable.wedding_05);
        backgroundResourceIds.put("wedding_06", R.drawable.wedding_06);
        backgroundResourceIds.put("wedding_07", R.drawable.wedding_07);
        backgroundResourceIds.put("wedding_08", R.drawable.wedding_08);
        backgroundResourceIds.put("wedding_09", R.drawable.wedding_09);
        backgroundResourceIds.put("wedding_10", R.drawable.wedding_10);
        backgroundResourceIds.put("wedding_11", R.drawable.wedding_11);
        backgroundResourceIds.put("wedding_12", R.drawable.wedding_12);
        backgroundResourceIds.put("wedding_13", R.drawable.wedding_13);
        backgroundResourceIds.put("wedding_14", R.drawable.wedding_14);
        backgroundResourceIds.put("wedding_15", R.drawable.wedding_15);
        backgroundResourceIds.put("wedding_16", R.drawable.wedding_16);
        backgroundResourceIds.put("wedding_17", R.drawable.wedding_17);
        backgroundResourceIds.put("wedding_18", R.drawable.wedding_18);
        backgroundResourceIds.put("wedding_19", R.drawable.wedding_19);
        backgroundResourceIds.put("wedding_20", R.drawable.wedding_20);
    }

    static {
        storagePermissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
        };
    }

    private final ActivityResultLauncher<String> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::setBackgroundFromUri);

    /**
     * Back asks for confirmation first. The positive button finishes the activity through
     * onExitConfirmed, and the cancel button only closes the dialog. ExitClickListener builds the
     * same dialog for the exit button.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_exit))
                .setMessage(getString(R.string.alert_msg_exit))
                .setPositiveButton(getString(R.string.alert_msg_back), (dialog, which) -> {
                    onExitConfirmed(dialog, which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setIcon(R.drawable.warning)
                .show();
    }

    /**
     * The order of steps matters: the fullscreen flag is set before the content view, bindViews
     * must run before anything touches the fields it fills, and the stored preferences must be
     * read before applyStartupBackground uses backgroundChoice and backgroundColor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_card_display);
        bindViews();

        // Leo color salvado
        SharedPreferences colorPrefs = getSharedPreferences("Key", MODE_PRIVATE);
        backgroundColor = colorPrefs.getInt("color", Color.WHITE);
        AppLogger.debug("Color recuperado: %s", backgroundColor);
        // The current field value, 0, is the default, so with no stored choice
        // loadInvitationFromXml uses the first <invitation> entry.
        backgroundChoice = colorPrefs.getInt("image", backgroundChoice);

        // Leo prefs de mostrar info
        SharedPreferences infoPrefs = getSharedPreferences("DontShow", MODE_PRIVATE);
        // 0 means the info popup has not been turned off; onDontShowAgain stores 1 under the same
        // key and file.
        int showFlag = infoPrefs.getInt("dontshow", 0);
        if (showFlag == 0) {
            // The Handler is bound to the main thread, so the popup opens at least 500 ms later,
            // after onCreate has returned. By then infoDialog, assigned below, is already set.
            new Handler().postDelayed(this::showInfoDialog, 500);
        }

        // Instancio dialogos
        infoDialog = new Dialog(this);
        editTextDialog = new Dialog(this);
        saveDialog = new Dialog(this);

        // Carga de fondo y oyentes
        applyStartupBackground();
        // Listeners are attached last, after every view field is bound and the background is in
        // place.
        bindClickListeners();
    }

    // Enlaza referencias de UI a vistas
    private void bindViews() {
        activityRef = new WeakReference<>(this);
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        mainLayout = findViewById(R.id.layMainRelative);
        presetText1 = findViewById(R.id.txtText1);
        presetText2 = findViewById(R.id.txtText2);
        presetText3 = findViewById(R.id.txtText3);
        presetText4 = findViewById(R.id.txtText4);
        presetText5 = findViewById(R.id.txtText5);
        customText1 = findViewById(R.id.txtNewText1);
        customText2 = findViewById(R.id.txtNewText2);
        customText3 = findViewById(R.id.txtNewText3);
        customText4 = findViewById(R.id.txtNewText4);
        customText5 = findViewById(R.id.txtNewText5);
        fontStyleButton = findViewById(R.id.btnFontStyle);
        saveCardButton = findViewById(R.id.btnSaveCard);
        fontColorButton = findViewById(R.id.btnFontColor);
        fontMinusButton = findViewById(R.id.btnFontMinus);
        fontPlusButton = findViewById(R.id.btnFontPlus);
        deleteButton = findViewById(R.id.btnDelete);
        editButtonsLayout = findViewById(R.id.layButtonsEdit);
        bottomButtonsLayout = findViewById(R.id.layBottomButtons);
        exitLayout = findViewById(R.id.layExit);
        editTextLayout = findViewById(R.id.layEditText);
        infoLayout = findViewById(R.id.layInfo);
        saveLayout = findViewById(R.id.laySave);
        removeAdsLayout = findViewById(R.id.layRemoveAds);
    }

    // Aplica fondo según backgroundChoice
    private void applyStartupBackground() {
        // Dispatches on the stored choice: -1 takes the gallery path, which may first ask for
        // permission; -3 paints the stored color; any other value, including 0 and -2, reads the
        // XML template.
        if (backgroundChoice == -1) {
            setInvitationGallery();
        } else if (backgroundChoice == -3) {
            applyBackgroundColor();
        } else {
            loadInvitationFromXml();
        }
    }

    /**
     * The preset texts and slots 1 to 5 each get their own handler; slots 6 to 10 share
     * onCustomTextClicked, which takes the view from its argument.
     */
    private void bindClickListeners() {

        exitLayout.setOnClickListener(new ExitClickListener());
        infoLayout.setOnClickListener(new InfoClickListener());
        saveLayout.setOnClickListener(this::onSaveRequested);
        editTextLayout.setOnClickListener(this::addNewText);
        deleteButton.setOnClickListener(new DeleteClickListener());
        fontMinusButton.setOnClickListener(new ShrinkTextClickListener());
        fontPlusButton.setOnClickListener(new GrowTextClickListener());
        fontStyleButton.setOnClickListener(this::onEditTextClicked);
        fontColorButton.setOnClickListener(this::onFontColorClicked);

        // The button with id btnSaveCard on the edit bar ends the selection rather than saving;
        // saving is started from laySave.
        saveCardButton.setOnClickListener(this::onDeselectClicked);
        presetText1.setOnClickListener(this::onPresetText1Clicked);

        presetText2.setOnClickListener(this::onPresetText2Clicked);

        presetText3.setOnClickListener(this::onPresetText3Clicked);

        presetText4.setOnClickListener(this::onPresetText4Clicked);

        presetText5.setOnClickListener(this::onPresetText5Clicked);
        customText1.setOnClickListener(this::onCustomText1Clicked);

        customText2.setOnClickListener(this::onCustomText2Clicked);

        customText3.setOnClickListener(this::onCustomText3Clicked);

        customText4.setOnClickListener(this::onCustomText4Clicked);

        customText5.setOnClickListener(this::onCustomText5Clicked);
        for (int id : new int[]{R.id.txtNewText6, R.id.txtNewText7, R.id.txtNewText8, R.id.txtNewText9, R.id.txtNewText10}) {
            findViewById(id).setOnClickListener(this::onCustomTextClicked);
        }
        removeAdsLayout.setOnClickListener(this::onRemoveAdsClicked);

    }

    /**
     * Every text handler follows the same steps: the previous selection loses its dotted border
     * and drag listener, the tapped view becomes selectedText, and selectTextForEditing marks it
     * and swaps the bottom bar for the edit bar. Tapping the text that is already selected runs
     * the same steps on the same view.
     */
    private void onPresetText1Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtText1);
        selectTextForEditing();
    }

    private void onPresetText2Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtText2);
        selectTextForEditing();
    }

    private void onPresetText3Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtText3);
        selectTextForEditing();
    }

    private void onPresetText4Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtText4);
        selectTextForEditing();
    }

    private void onPresetText5Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtText5);
        selectTextForEditing();
    }

    private void onCustomText1Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtNewText1);
        selectTextForEditing();
    }

    private void onCustomText2Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtNewText2);
        selectTextForEditing();
    }

    private void onCustomText3Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtNewText3);
        selectTextForEditing();
    }

    private void onCustomText4Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtNewText4);
        selectTextForEditing();
    }

    private void onCustomText5Clicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = findViewById(R.id.txtNewText5);
        selectTextForEditing();
    }

    /** Slots 6 to 10 share one listener; the tapped view becomes the selected text. */
    private void onCustomTextClicked(View v) {
        if (selectedText != null) {
            selectedText.setBackgroundResource(0);
            selectedText.setOnTouchListener(null);
        }
        selectedText = (TextView) v;
        selectTextForEditing();
    }

    private void onRemoveAdsClicked(View v) {
        RemoveAdsManager.showRemoveAds(this, "card_display");
    }

    /**
     * Ends the current selection. selectedText keeps pointing at the last text, so the next tap
     * handler still clears its border before selecting another.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void onDeselectClicked(View v) {
        clearTextSelection();
    }

    private void onFontColorClicked(View v) {
        showColorPicker();
    }

    /**
     * Opens the edit popup for the selected text, filled from that text while addingNewTextFlag is
     * 0.
     */
    private void onEditTextClicked(View v) {
        showEditTextDialog();
    }

    /**
     * Only shows the confirm popup; the capture and the file write happen when its Yes button
     * calls saveCardToStorage.
     */
    private void onSaveRequested(View v) {
        saveConfirmedFlag = 1;
        showSaveConfirmDialog();
    }

    /**
     * Stores 1 under "dontshow" in the "DontShow" preferences, the key onCreate reads, so later
     * launches skip the delayed info popup. apply writes in the background, and the dismissal does
     * not wait for it.
     */
    private void onDontShowAgain(View v) {
        SharedPreferences prefs = getSharedPreferences("DontShow", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dontshow", 1);
        editor.apply();
        infoDialog.dismiss();
    }

    private void dismissInfoDialog(View v) {
        infoDialog.dismiss();
    }

    /**
     * Used by the back-press dialog; finishing ends the editor without saving.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private static void onNoMoreTextAccepted(DialogInterface dialog, int which) {
    }

    /**
     * Runs as the wheel selection changes. It only stores the color; the text itself is recolored
     * in onTextColorPicked when Ok is pressed.
     */
    private void onTextColorSelected(int color) {
        selectedTextColor = color;
    }

    /**
     * The int the picker passes as which is stored as the current color and applied to the
     * selected text; the colors array is not used.
     */
    private void onTextColorPicked(DialogInterface dialog, int which, Integer[] colors) {
        selectedTextColor = which;
        selectedText.setTextColor(which);
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * Cancelling leaves add mode. When the popup came from addNewText, it also brings the bottom
     * bar back. The slot counter is left as it is.
     */
    private void cancelEdit(View v) {
        if (editModeFlag == 1) {
            editTextDialog.dismiss();
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            editButtonsLayout.setVisibility(View.GONE);
            editModeFlag = 0;
        } else {
            editTextDialog.dismiss();
        }
        addingNewTextFlag = 0;
    }

    /**
     * Bold and italic flags together select one of four Typeface styles: both on gives
     * BOLD_ITALIC, only one gives BOLD or ITALIC, neither gives NORMAL. Only the EditText preview
     * changes here; applyTextEdit later applies the same mapping to selectedText.
     */
    private void toggleBold(LinearLayout boldBtn, EditText edit, View clicked) {
        if (boldFlag == 0) {
            boldFlag = 1;
            boldBtn.setBackgroundResource(R.drawable.button_style_on);
            if (italicFlag == 1) {
                edit.setTypeface(edit.getTypeface(), Typeface.BOLD_ITALIC);
            } else {
                edit.setTypeface(edit.getTypeface(), Typeface.BOLD);
            }
        } else {
            boldFlag = 0;
            boldBtn.setBackgroundResource(R.drawable.button_style);
            if (italicFlag == 1) {
                edit.setTypeface(edit.getTypeface(), Typeface.ITALIC);
            } else {
                // Typeface.create with NORMAL asks for the plain variant of the current family,
                // because the current typeface itself carries the bold or italic style being
                // removed.
                edit.setTypeface(Typeface.create(edit.getTypeface(), Typeface.NORMAL));
            }
        }
    }

    /**
     * Mirror of toggleBold with the two flags' roles swapped; for example, turning italic on while
     * bold is already 1 gives BOLD_ITALIC.
     */
    private void toggleItalic(LinearLayout italicBtn, EditText edit, View clicked) {
        if (italicFlag == 0) {
            italicFlag = 1;
            italicBtn.setBackgroundResource(R.drawable.button_style_on);
            if (boldFlag == 1) {
                edit.setTypeface(edit.getTypeface(), Typeface.BOLD_ITALIC);
            } else {
                edit.setTypeface(edit.getTypeface(), Typeface.ITALIC);
            }
        } else {
            italicFlag = 0;
            italicBtn.setBackgroundResource(R.drawable.button_style);
            if (boldFlag == 1) {
                edit.setTypeface(edit.getTypeface(), Typeface.BOLD);
            } else {
                edit.setTypeface(Typeface.create(edit.getTypeface(), Typeface.NORMAL));
            }
        }
    }

    /**
     * Underline is a paint flag bit, not a typeface style. OR sets the bit and AND with its
     * complement clears it, leaving the other paint flags unchanged.
     */
    private void toggleUnderline(LinearLayout underlineBtn, EditText edit, View clicked) {
        if (underlineFlag == 0) {
            underlineFlag = 1;
            underlineBtn.setBackgroundResource(R.drawable.button_style_on);
            edit.setPaintFlags(edit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            underlineFlag = 0;
            underlineBtn.setBackgroundResource(R.drawable.button_style);
            edit.setPaintFlags(edit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Builds a new picker dialog on each call and keeps it in fontDialog so the apply methods can
     * dismiss it. Each row loads its typeface from assets, shows its name in that typeface, and on
     * click hands the typeface and the two preview views to one apply method.
     */
    private void showFontPicker(TextView fontNamePreview, EditText edit, View clicked) {
        fontDialog = new AlertDialog.Builder(this).create();
        // show comes before setContentView because AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier. The findViewById calls below therefore
        // look into the font layout.
        fontDialog.show();
        fontDialog.setContentView(R.layout.font);
        fontDialog.setCancelable(true);
        fontDialog.setTitle(getString(R.string.select_font));
        TextView font1 = fontDialog.findViewById(R.id.font01);
        font1.setText("Abril Fatface");
        // Each row's typeface is captured by its click lambda, so the popup preview uses the same
        // object that was shown in the list.
        Typeface tf01 = Typeface.createFromAsset(getAssets(), "fonts/font01.otf");
        font1.setTypeface(tf01);
        font1.setOnClickListener(l->applyFontAbrilFatface(fontNamePreview, tf01, edit, l));
        TextView font2 = fontDialog.findViewById(R.id.font02);
        font2.setText("Amatic SC");
        Typeface tf02 = Typeface.createFromAsset(getAssets(), "fonts/font02.ttf");
        font2.setTypeface(tf02);
        font2.setOnClickListener( l -> applyFontAmaticSc(fontNamePreview, tf02, edit, l));

        TextView font31 = fontDialog.findViewById(R.id.font31);
        font31.setText("Arvo");
        Typeface tf012 = Typeface.createFromAsset(getAssets(), "fonts/arvo.ttf");
        font31.setTypeface(tf012);
        font31.setOnClickListener(l-> applyFontArvo(fontNamePreview, tf012, edit, l));

        TextView font3 = fontDialog.findViewById(R.id.font03);
        font3.setText("Bebas Neue");
        Typeface tf03 = Typeface.createFromAsset(getAssets(), "fonts/font03.otf");
        font3.setTypeface(tf03);
        font3.setOnClickListener(   l-> applyFontBebasNeue(fontNamePreview, tf03, edit, l));

        TextView font4 = fontDialog.findViewById(R.id.font04);
        font4.setText("CabinSketch");
        Typeface tf04 = Typeface.createFromAsset(getAssets(), "fonts/font04.otf");
        font4.setTypeface(tf04);
        font4.setOnClickListener(l->applyFontCabinSketch(fontNamePreview, tf04, edit, l));

        TextView font5 = fontDialog.findViewById(R.id.font05);
        font5.setText("Calluna Sans");
        Typeface tf05 = Typeface.createFromAsset(getAssets(), "fonts/font05.ttf");
        font5.setTypeface(tf05);
        font5.setOnClickListener(l-> applyFontCallunaSans(fontNamePreview, tf05, edit, l));

        TextView font6 = fontDialog.findViewById(R.id.font06);
        font6.setText("Cantata One");
        Typeface tf06 = Typeface.createFromAsset(getAssets(), "fonts/font06.ttf");
        font6.setTypeface(tf06);
        font6.setOnClickListener(l->applyFontCantataOne(fontNamePreview, tf06, edit, l));

        TextView font36 = fontDialog.findViewById(R.id.font36);
        font36.setText("Cheque");
        Typeface tf062 = Typeface.createFromAsset(getAssets(), "fonts/cheque.ttf");
        font36.setTypeface(tf062);
        font36.setOnClickListener(l->applyFontCheque(fontNamePreview, tf062, edit, l));

        TextView font7 = fontDialog.findViewById(R.id.font07);
        font7.setText("Economica");
        Typeface tf07 = Typeface.createFromAsset(getAssets(), "fonts/font07.otf");
        font7.setTypeface(tf07);
        font7.setOnClickListener(l->applyFontEconomica(fontNamePreview, tf07, edit, l));

        TextView font8 = fontDialog.findViewById(R.id.font08);
        font8.setText("Flood Std");
        Typeface tf08 = Typeface.createFromAsset(getAssets(), "fonts/font08.otf");
        font8.setTypeface(tf08);
        font8.setOnClickListener(l-> applyFontFloodStd(fontNamePreview, tf08, edit, l));

        TextView font9 = fontDialog.findViewById(R.id.font09);
        font9.setText("Futura PT");
        Typeface tf09 = Typeface.createFromAsset(getAssets(), "fonts/font09.otf");
        font9.setTypeface(tf09);
        font9.setOnClickListener(l-> applyFontFuturaPt(fontNamePreview, tf09, edit, l));

        TextView font10 = fontDialog.findViewById(R.id.font10);
        font10.setText("Germania One");
        Typeface tf10 = Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
        font10.setTypeface(tf10);
        font10.setOnClickListener(  l-> applyFontGermaniaOne(fontNamePreview, tf10, edit, l));

        TextView font11 = fontDialog.findViewById(R.id.font11);
        font11.setText("GoodDog New");
        Typeface tf11 = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
        font11.setTypeface(tf11);
        font11.setOnClickListener(  l-> applyFontGoodDogNew(fontNamePreview, tf11, edit, l));

        TextView font12 = fontDialog.findViewById(R.id.font12);
        font12.setText("Graduate");
        Typeface tf12 = Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
        font12.setTypeface(tf12);
        font12.setOnClickListener(l-> applyFontGraduate(fontNamePreview, tf12, edit, l));

        TextView font33 = fontDialog.findViewById(R.id.font33);
        font33.setText("Great Vibes");
        Typeface tf122 = Typeface.createFromAsset(getAssets(), "fonts/greatvibes.otf");
        font33.setTypeface(tf122);
        font33.setOnClickListener(l->applyFontGreatVibes(fontNamePreview, tf122, edit, l));

        TextView font13 = fontDialog.findViewById(R.id.font13);
        font13.setText("Harman Sans");
        Typeface tf13 = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
        font13.setTypeface(tf13);
        font13.setOnClickListener(l->applyFontHarmanSans(fontNamePreview, tf13, edit, l));

        TextView font32 = fontDialog.findViewById(R.id.font32);
        font32.setText("Josefin Sans");
        Typeface tf132 = Typeface.createFromAsset(getAssets(), "fonts/josefin.ttf");
        font32.setTypeface(tf132);
        font32.setOnClickListener(l->applyFontJosefinSans(fontNamePreview, tf132, edit, l));



        TextView font37 = fontDialog.findViewById(R.id.font37);
        font37.setText("Kreon");
        Typeface tf1322 = Typeface.createFromAsset(getAssets(), "fonts/kreon.ttf");
        font37.setTypeface(tf1322);
        font37.setOnClickListener(l->applyFontKreon(fontNamePreview, tf1322, edit, l));

        TextView font14 = fontDialog.findViewById(R.id.font14);
        font14.setText("Lato");
        Typeface tf14 = Typeface.createFromAsset(getAssets(), "fonts/font14.ttf");
        font14.setTypeface(tf14);
        font14.setOnClickListener(l->applyFontLato(fontNamePreview, tf14, edit, l));

        TextView font15 = fontDialog.findViewById(R.id.font15);
        font15.setText("League Gothic");
        Typeface tf15 = Typeface.createFromAsset(getAssets(), "fonts/font15.otf");
        font15.setTypeface(tf15);
        font15.setOnClickListener(l->applyFontLeagueGothic(fontNamePreview, tf15, edit, l));

        TextView font16 = fontDialog.findViewById(R.id.font16);
        font16.setText("Lobster");
        Typeface tf16 = Typeface.createFromAsset(getAssets(), "fonts/lobster.otf");
        font16.setTypeface(tf16);
        font16.setOnClickListener(l->applyFontLobster(fontNamePreview, tf16, edit, l));

        TextView font17 = fontDialog.findViewById(R.id.font17);
        font17.setText("Local Brewery");
        Typeface tf17 = Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
        font17.setTypeface(tf17);
        font17.setOnClickListener(l->applyFontLocalBrewery(fontNamePreview, tf17, edit, l));


        TextView font34 = fontDialog.findViewById(R.id.font34);
        font34.setText("Merri Weather");
        Typeface tf18 = Typeface.createFromAsset(getAssets(), "fonts/merriweather.ttf");
        font34.setTypeface(tf18);
        font34.setOnClickListener(l->applyFontMerriWeather(fontNamePreview, tf18, edit, l));

        TextView font18 = fontDialog.findViewById(R.id.font18);
        font18.setText("Monoton");
        Typeface tf19 = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
        font18.setTypeface(tf19);
        font18.setOnClickListener(l->applyFontMonoton(fontNamePreview, tf19, edit, l));

        TextView font19 = fontDialog.findViewById(R.id.font19);
        font19.setText("Myriad Arabic");
        Typeface tf20 = Typeface.createFromAsset(getAssets(), "fonts/font19.otf");
        font19.setTypeface(tf20);
        font19.setOnClickListener(l->applyFontMyriadArabic(fontNamePreview, tf20, edit, l));

        TextView font20 = fontDialog.findViewById(R.id.font20);
        font20.setText("Nexa Rust Slab");
        Typeface tf21 = Typeface.createFromAsset(getAssets(), "fonts/font20.otf");
        font20.setTypeface(tf21);
        font20.setOnClickListener(l->applyFontNexaRustSlab(fontNamePreview, tf21, edit, l));

        TextView font21 = fontDialog.findViewById(R.id.font21);
        font21.setText("QuickSand");
        Typeface tf22 = Typeface.createFromAsset(getAssets(), "fonts/font21.ttf");
        font21.setTypeface(tf22);
        font21.setOnClickListener(l->applyFontQuickSand(fontNamePreview, tf22, edit, l));

        TextView font22 = fontDialog.findViewById(R.id.font22);
        font22.setText("Raleway");
        Typeface tf23 = Typeface.createFromAsset(getAssets(), "fonts/font22.ttf");
        font22.setTypeface(tf23);
        font22.setOnClickListener(l->applyFontRaleway(fontNamePreview, tf23, edit, l));

        TextView font35 = fontDialog.findViewById(R.id.font35);
        font35.setText("Shellia");
        Typeface tf232 = Typeface.createFromAsset(getAssets(), "fonts/shellia.ttf");
        font35.setTypeface(tf232);
        font35.setOnClickListener(l->applyFontShellia(fontNamePreview, tf232, edit, l));

        TextView font23 = fontDialog.findViewById(R.id.font23);
        font23.setText("Sirin Stencil");
        Typeface tf24 = Typeface.createFromAsset(getAssets(), "fonts/font23.ttf");
        font23.setTypeface(tf24);
        font23.setOnClickListener(l->applyFontSirinStencil(fontNamePreview, tf24, edit, l));

        TextView font24 = fontDialog.findViewById(R.id.font24);
        font24.setText("Source Sans Pro");
        Typeface tf25 = Typeface.createFromAsset(getAssets(), "fonts/font24.ttf");
        font24.setTypeface(tf25);
        font24.setOnClickListener(l->applyFontSourceSansPro(fontNamePreview, tf25, edit, l));

        TextView font25 = fontDialog.findViewById(R.id.font25);
        font25.setText("Stencil STD");
        Typeface tf26 = Typeface.createFromAsset(getAssets(), "fonts/font25.otf");
        font25.setTypeface(tf26);
        font25.setOnClickListener(l->applyFontStencilStd(fontNamePreview, tf26, edit, l));

        TextView font26 = fontDialog.findViewById(R.id.font26);
        font26.setText("True North Inline");
        Typeface tf27 = Typeface.createFromAsset(getAssets(), "fonts/font26.ttf");
        font26.setTypeface(tf27);
        font26.setOnClickListener(l->applyFontTrueNorthInline(fontNamePreview, tf27, edit, l));

        TextView font27 = fontDialog.findViewById(R.id.font27);
        font27.setText("Ultra");
        Typeface tf28 = Typeface.createFromAsset(getAssets(), "fonts/font27.ttf");
        font27.setTypeface(tf28);
        font27.setOnClickListener(l->applyFontUltra(fontNamePreview, tf28, edit, l));

        TextView font28 = fontDialog.findViewById(R.id.font28);
        font28.setText("Voltaire");
        Typeface tf29 = Typeface.createFromAsset(getAssets(), "fonts/font28.otf");
        font28.setTypeface(tf29);
        font28.setOnClickListener(l->applyFontVoltaire(fontNamePreview, tf29, edit, l));

        TextView font29 = fontDialog.findViewById(R.id.font29);
        font29.setText("Wanderlust Letters");
        Typeface tf30 = Typeface.createFromAsset(getAssets(), "fonts/font29.ttf");
        font29.setTypeface(tf30);
        font29.setOnClickListener(l->applyFontWanderlustLetters(fontNamePreview, tf30, edit, l));

        TextView font30 = fontDialog.findViewById(R.id.font30);
        font30.setText("Yellowtail");
        Typeface tf31 = Typeface.createFromAsset(getAssets(), "fonts/font30.otf");
        font30.setTypeface(tf31);
        font30.setOnClickListener(l->applyFontYellowtail(fontNamePreview, tf31, edit, l));

    }

    /**
     * Every apply method does the same steps for its font. It records the asset file name, which
     * applyTextEdit later loads as fonts/ plus that name (font01.otf becomes fonts/font01.otf). It
     * shows the font name in its own typeface, previews the font in the EditText and closes the
     * picker. The recorded name must match the file the picker loaded, or Done would load a
     * different asset.
     */
    private void applyFontAbrilFatface(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font01.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Abril Fatface");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontAmaticSc(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font02.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Amatic SC");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontArvo(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "arvo.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Arvo");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontBebasNeue(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font03.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Bebas Neue");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontCabinSketch(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font04.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("CabinSketch");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontCallunaSans(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font05.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Calluna Sans");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontCantataOne(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font06.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Cantata One");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontCheque(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "cheque.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Cheque");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontEconomica(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font07.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Economica");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontFloodStd(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font08.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Flood Std");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontFuturaPt(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font09.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Futura PT");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontGermaniaOne(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font10.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Germania One");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontGoodDogNew(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font11.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("GoodDog New");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontGraduate(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font12.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Graduate");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontGreatVibes(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "greatvibes.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Great Vibes");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontHarmanSans(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font13.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Harman Sans");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontJosefinSans(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "josefin.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Josefin Sans");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontKreon(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "kreon.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Kreon");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontLato(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font14.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Lato");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontLeagueGothic(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font15.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("League Gothic");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontLobster(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "lobster.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Lobster");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontLocalBrewery(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font17.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Local Brewery");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontMerriWeather(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "merriweather.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Merri Weather");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontMonoton(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font18.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Monoton");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontMyriadArabic(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font19.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Myriad Arabic");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontNexaRustSlab(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font20.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Nexa Rust Slab");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontQuickSand(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font21.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("QuickSand");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontRaleway(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font22.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Raleway");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontShellia(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "shellia.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Shellia");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontSirinStencil(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font23.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Sirin Stencil");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontSourceSansPro(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font24.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Source Sans Pro");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontStencilStd(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font25.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Stencil STD");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontTrueNorthInline(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font26.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("True North Inline");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontUltra(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font27.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Ultra");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontVoltaire(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font28.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Voltaire");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontWanderlustLetters(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font29.ttf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Wanderlust Letters");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    private void applyFontYellowtail(TextView fontNamePreview, Typeface tf, EditText edit, View clicked) {
        selectedFontFile = "font30.otf";
        fontNamePreview.setTypeface(tf);
        fontNamePreview.setText("Yellowtail");
        edit.setTypeface(tf);
        fontDialog.dismiss();
    }

    /**
     * Opens the color wheel seeded with selectedTextColor. Picking updates the stored color, Ok
     * applies it to the selected text, and Cancel applies nothing.
     */
    private void showColorPicker() {
        ColorDialogBuilder.with(this)
                .setTitle("Choose Text color")
                .initialColor(selectedTextColor)
                .wheelType(ColorWheelView.WheelType.FLOWER)
                .density(12)
                .setOnColorSelectedListener(selectedColor -> {
                    onTextColorSelected(selectedColor);
                })
                .setPositiveButton("Ok", (dialog, which, colors) -> {
                    onTextColorPicked(dialog, which, colors);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    ignoreDialogClick(dialog, which);
                })
                .build().show();
    }

    /**
     * Fills the reusable edit popup from selectedText and sets the style and alignment state that
     * the toggles start from. Then it shows the popup and wires its buttons. selectedText must be
     * non-null: even in add mode its gravity and typeface are read, which addNewText allows by
     * setting the new slot first.
     */
    @SuppressLint("SetTextI18n")
    private void showEditTextDialog() {
        editTextDialog.setContentView(R.layout.popup_edit_text);
        LinearLayout btnDone = editTextDialog.findViewById(R.id.btnDone);
        LinearLayout btnCancel = editTextDialog.findViewById(R.id.btnCancel);
        LinearLayout btnBold = editTextDialog.findViewById(R.id.btnBold);
        LinearLayout btnItalic = editTextDialog.findViewById(R.id.btnItalic);
        LinearLayout btnUnderline = editTextDialog.findViewById(R.id.btnUnderline);
        LinearLayout btnAlignLeft = editTextDialog.findViewById(R.id.btnAlignLeft);
        LinearLayout btnAlignCenter = editTextDialog.findViewById(R.id.btnAlignCenter);
        LinearLayout btnAlignRight = editTextDialog.findViewById(R.id.btnAlignRight);
        EditText textToEdit = editTextDialog.findViewById(R.id.textToEdit);
        TextView txtDone = editTextDialog.findViewById(R.id.txtDone);
        TextView txtCancel = editTextDialog.findViewById(R.id.txtCancel);
        // In add mode the field stays empty and shows a hint, and the confirm label comes from the
        // add string. Otherwise the text, typeface with its style, gravity and paint flags are
        // copied, so the preview matches the text being edited.
        if (addingNewTextFlag == 1) {
            textToEdit.setHint(getString(R.string.insert_text));
            txtDone.setText(getString(R.string.add));
        } else {
            textToEdit.setText(selectedText.getText().toString());
            textToEdit.setTypeface(selectedText.getTypeface(), selectedText.getTypeface().getStyle());
            textToEdit.setGravity(selectedText.getGravity());
            textToEdit.setPaintFlags(selectedText.getPaintFlags());
        }
        // Puts the cursor after the last character, or at 0 when the field is empty.
        textToEdit.setSelection(textToEdit.getText().length());
        if (editTextDialog.getWindow() != null) {
            // A transparent window lets the popup layout's own shapes show instead of the dialog's
            // default frame.
            editTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Typeface brush = Typeface.createFromAsset(getAssets(), "fonts/brush.otf");
        txtDone.setTypeface(brush);
        txtCancel.setTypeface(brush);
        // applyTextEdit writes LEFT, CENTER or RIGHT, which the view reads back with TOP added
        // to the sides. Any other value highlights no button and leaves textAlignment as it was.
        if (selectedText.getGravity() == (Gravity.TOP | Gravity.LEFT)) {
            btnAlignLeft.setBackgroundResource(R.drawable.button_style_on);
            textAlignment = "left";
        }
        if (selectedText.getGravity() == Gravity.CENTER) {
            btnAlignCenter.setBackgroundResource(R.drawable.button_style_on);
            textAlignment = "center";
        }
        if (selectedText.getGravity() == (Gravity.TOP | Gravity.RIGHT)) {
            btnAlignRight.setBackgroundResource(R.drawable.button_style_on);
            textAlignment = "right";
        }
        // The toggles start off and are then set from the selected text.
        boldFlag = italicFlag = underlineFlag = 0;
        if ((selectedText.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0) {
            btnUnderline.setBackgroundResource(R.drawable.button_style_on);
            underlineFlag = 1;
        }
        // getStyle returns a single value, so at most one of these three checks matches; NORMAL
        // matches none and leaves both flags at 0.
        if (selectedText.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
            btnBold.setBackgroundResource(R.drawable.button_style_on);
            btnItalic.setBackgroundResource(R.drawable.button_style_on);
            boldFlag = 1;
            italicFlag = 1;
        }
        if (selectedText.getTypeface().getStyle() == Typeface.BOLD) {
            btnBold.setBackgroundResource(R.drawable.button_style_on);
            boldFlag = 1;
        }
        if (selectedText.getTypeface().getStyle() == Typeface.ITALIC) {
            btnItalic.setBackgroundResource(R.drawable.button_style_on);
            italicFlag = 1;
        }
        TextView txtFontName = editTextDialog.findViewById(R.id.font00);

        String fontName;
        // In add mode the label shows Lato. Otherwise it shows the font name in the view's tag,
        // stored by loadInvitationFromXml or by an earlier Done, and draws it in the text's own
        // typeface.
        if (addingNewTextFlag == 1) {
            fontName = "Lato";
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/lato.ttf");
            txtFontName.setTypeface(tf, Typeface.NORMAL);
        } else {
            fontName = (String) selectedText.getTag();
            txtFontName.setTypeface(selectedText.getTypeface(), Typeface.NORMAL);
        }
        txtFontName.setText(fontName);
        editTextDialog.show();

        // The listeners are attached after show. They capture the views found in this call, so
        // they act on the current popup layout and not on views from an earlier show.
        btnAlignLeft.setOnClickListener(l -> alignLeftFromActivity(
                this,
                btnAlignLeft,
                btnAlignRight,
                btnAlignCenter,
                textToEdit,
                l
        ));
        btnAlignCenter.setOnClickListener(l -> alignCenter(btnAlignLeft, btnAlignRight, btnAlignCenter, textToEdit, l));
        btnAlignRight.setOnClickListener(l -> alignRight(btnAlignLeft, btnAlignRight, btnAlignCenter, textToEdit, l));
        btnBold.setOnClickListener(l -> toggleBold(btnBold, textToEdit, l));
        btnItalic.setOnClickListener(l -> toggleItalic(btnItalic, textToEdit, l));
        btnUnderline.setOnClickListener(l -> toggleUnderline(btnUnderline, textToEdit, l));
        txtFontName.setOnClickListener(l -> showFontPicker(txtFontName, textToEdit, l));
        btnDone.setOnClickListener(l -> applyTextEdit(textToEdit, txtFontName, l));
        btnCancel.setOnClickListener(this::cancelEdit);
    }

    /**
     * Commits the popup: the tag, text, font, style, underline and alignment go to selectedText,
     * and the view is made visible. It then closes the popup and clears the add flag and the
     * chosen font, so the next popup starts without them.
     */
    private void applyTextEdit(EditText textToEdit, TextView txtFontName, View clicked) {
        String finalText = textToEdit.getText().toString();
        String txtFont = txtFontName.getText().toString();
        selectedText.setTag(txtFont);
        selectedText.setText(finalText);
        // The font is reloaded from assets by file name before styling, so the style below applies
        // to the new family. Without a picked font, the current typeface is restyled.
        if (selectedFontFile != null) {
            selectedText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + selectedFontFile));
        }
        // The four flag combinations exclude each other, so exactly one of these branches runs;
        // for example, bold 1 and italic 0 gives Typeface.BOLD.
        if (boldFlag == 1 && italicFlag == 1) {
            selectedText.setTypeface(selectedText.getTypeface(), Typeface.BOLD_ITALIC);
        }
        if (boldFlag == 0 && italicFlag == 1) {
            selectedText.setTypeface(selectedText.getTypeface(), Typeface.ITALIC);
        }
        if (boldFlag == 1 && italicFlag == 0) {
            selectedText.setTypeface(selectedText.getTypeface(), Typeface.BOLD);
        }
        if (boldFlag == 0 && italicFlag == 0) {
            selectedText.setTypeface(Typeface.create(selectedText.getTypeface(), Typeface.NORMAL));
        }
        if (underlineFlag == 1) {
            selectedText.setPaintFlags(selectedText.getPaintFlags() | (Paint.UNDERLINE_TEXT_FLAG));
        }
        if (underlineFlag == 0) {
            selectedText.setPaintFlags(selectedText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        if (textAlignment.equals("right")) {
            selectedText.setGravity(Gravity.RIGHT);
        }
        if (textAlignment.equals("center")) {
            selectedText.setGravity(Gravity.CENTER);
        }
        if (textAlignment.equals("left")) {
            selectedText.setGravity(Gravity.LEFT);
        }
        // This is the only place in the code that makes a text visible, so a new slot first
        // appears when Done is pressed.
        selectedText.setVisibility(View.VISIBLE);
        editTextDialog.dismiss();
        addingNewTextFlag = 0;
        selectedFontFile = null;
    }

    /**
     * The alignment buttons act as a radio group: the pressed one is highlighted and the other two
     * are reset. The preview uses END, while applyTextEdit later maps the stored "right" to
     * Gravity.RIGHT.
     */
    private void alignRight(LinearLayout btnAlignLeft, LinearLayout btnAlignRight, LinearLayout btnAlignCenter, EditText textToEdit, View clicked) {
        btnAlignLeft.setBackgroundResource(R.drawable.button_style);
        btnAlignRight.setBackgroundResource(R.drawable.button_style_on);
        btnAlignCenter.setBackgroundResource(R.drawable.button_style);
        textToEdit.setGravity(Gravity.END);
        textAlignment = "right";
    }

    /**
     * Press n picks slot n, clears the old selection, opens the popup in add mode and then marks
     * the slot as selected. For example, the third press sets newTextCount to 3 and uses
     * txtNewText3. The popup must open after selectedText is set, because it reads that view.
     */
    private void addNewText(View clicked) {
        addingNewTextFlag = 1;
        editModeFlag = 1;
        newTextCount++;

        if (newTextCount == 1) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText1);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 2) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText2);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 3) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText3);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 4) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText4);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 5) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText5);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 6) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText6);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 7) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText7);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 8) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText8);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 9) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText9);
            showEditTextDialog();
            selectTextForEditing();
        }

        if (newTextCount == 10) {
            if (selectedText != null) {
                selectedText.setBackgroundResource(0);
                selectedText.setOnTouchListener(null);
            }
            selectedText = findViewById(R.id.txtNewText10);
            showEditTextDialog();
            selectTextForEditing();
        }

        // From the 11th press on, every press only shows the limit message; the counter keeps
        // rising, so this branch keeps matching.
        if (newTextCount >= 11) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_more_text))
                    .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                        onNoMoreTextAccepted(dialog, which);
                    })
                    .show();
        }
    }

    /**
     * Same radio behavior as alignRight, with CENTER used both in the preview and on Done.
     */
    private void alignCenter(LinearLayout btnAlignLeft, LinearLayout btnAlignRight, LinearLayout btnAlignCenter, EditText textToEdit, View clicked) {
        btnAlignLeft.setBackgroundResource(R.drawable.button_style);
        btnAlignRight.setBackgroundResource(R.drawable.button_style);
        btnAlignCenter.setBackgroundResource(R.drawable.button_style_on);
        textToEdit.setGravity(Gravity.CENTER);
        textAlignment = "center";
    }

    /**
     * Marks the selection with a dotted background, makes it draggable through onTouch, and shows
     * the edit bar in place of the bottom bar. This is the only place in the code that makes the
     * edit bar visible, and it runs after selectedText is set.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void selectTextForEditing() {
        selectedText.setBackgroundResource(R.drawable.doted);
        selectedText.setOnTouchListener(this);
        bottomButtonsLayout.setVisibility(View.GONE);
        editButtonsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes selectTextForEditing for the current text. It does not null selectedText, so a text
     * must have been selected before.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void clearTextSelection() {
        selectedText.setBackgroundResource(0);
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        editButtonsLayout.setVisibility(View.GONE);
        selectedText.setOnTouchListener(null);
    }

    /**
     * Opens the same info popup that onCreate shows after its delay, whatever the don't-show
     * preference holds.
     */
    class InfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            showInfoDialog();
        }
    }

    /**
     * The exit button's handler; it runs the same confirm-then-finish flow as onBackPressed, with
     * its own finish call.
     */
    class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            new AlertDialog.Builder(CardDisplayActivity.this)
                    .setTitle(getString(R.string.alert_title_exit))
                    .setMessage(getString(R.string.alert_msg_exit))
                    .setPositiveButton(getString(R.string.alert_msg_back), (dialog, which) -> {
                        confirmExit(dialog, which);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setIcon(R.drawable.warning)
                    .show();
        }

        private void confirmExit(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Asks for confirmation before hiding the selected text.
     */
    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            new AlertDialog.Builder(CardDisplayActivity.this)
                    .setTitle(getString(R.string.alert_title_delete))
                    .setMessage(getString(R.string.alert_msg_delete))
                    .setPositiveButton(getString(R.string.alert_msg_delete_btn), (dialog, which) -> {
                        confirmDelete(dialog, which);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setIcon(R.drawable.warning)
                    .show();
        }

        private void confirmDelete(DialogInterface dialog, int which) {
            // GONE removes the text from layout and drawing, so later saved images leave it out.
            // The edit bar is then swapped back for the bottom bar, as in clearTextSelection.
            selectedText.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            editButtonsLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Each press changes the selected text by 2 pixels. getTextSize reports pixels, so the new
     * size is set in COMPLEX_UNIT_PX; a text at 48 px becomes 46 px.
     */
    class ShrinkTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.startAnimation(pushAnimation);
            selectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedText.getTextSize() - 2);
        }
    }

    /**
     * Grows by the same 2-pixel step as ShrinkTextClickListener; the steps add up, so three
     * presses take 40 px to 46 px.
     */
    class GrowTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.startAnimation(pushAnimation);
            selectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedText.getTextSize() + 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // saveCardToStorage requests with code 1889, and a grant here runs the capture and save
        // below; setInvitationGallery requests with 1890, and a grant opens the picker. Only
        // grantResults[0] is checked; for storagePermissions that is the READ entry, which comes
        // first in the array.
        if (requestCode == 1890 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imagePickerLauncher.launch("image/*");
        }
        if (requestCode == 1889 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                saveDirectory = Environment.getExternalStorageDirectory() + "/Pictures/" + getString(R.string.app_name) + "/";
                File file = new File(saveDirectory);
                if (!file.exists() && !file.mkdirs()) {
                    AppLogger.error("Directory creation failed.");
                }
                // n is in 0 to 99999 and names the file, so 4821 gives invitation_4821.jpeg. If a
                // draw repeats an earlier value, the same name is used and FileOutputStream writes
                // over that file.
                int n = new Random().nextInt(100000);
                // The layout's drawing cache is enabled and built so getDrawingCache returns what
                // is on screen; the bitmap is taken before the cache is turned off again.
                mainLayout.setDrawingCacheEnabled(true);
                mainLayout.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
                mainLayout.setDrawingCacheEnabled(false);
                File file2 = new File(file, "invitation_" + n + ".jpeg");
                FileOutputStream FOS = new FileOutputStream(file2);
                // The path given to MediaStore and SaveActivity is built the same way as file2, so
                // both name the file just written.
                savedImagePath = file + "/invitation_" + n + ".jpeg";
                // JPEG at quality 60 on this path; the direct save in saveCardToStorage uses 70.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, FOS);
                FOS.flush();
                FOS.close();
                addImageToGallery(savedImagePath, CardDisplayActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Runs only when the save did not throw, so SaveActivity gets the written file.
            openSaveScreen();
        }
    }


    // Carga XML según la relación de aspecto de la pantalla y setea fondo, textos y estilos
    private void loadInvitationFromXml(){
        // Any exception in parsing, reflection, resource lookup or color parsing ends the whole
        // load through the catch below. Every value is read before any view is touched. A failure
        // while reading therefore leaves all five presets as the layout defined them, while a
        // failure during the apply step leaves the earlier presets changed.
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float height = metrics.heightPixels;
            float width = metrics.widthPixels;
            // Height over width decides the template. 2340 by 1080 gives about 2.17 and the large
            // file; 1920 by 1080 gives about 1.78 and the normal file; 1280 by 800 gives 1.6, also
            // the normal file.
            float finalAspect = height / width;

            InputStream is;

            // Ratios from 1.77 to 1.85 and ratios below 1.77 both read the normal file; only
            // ratios above 1.85 read the large one.
            if (finalAspect >= 1.77 && finalAspect <= 1.85) {
                is = getAssets().open("invitations_normal.xml");
            } else if (finalAspect > 1.85) {
                is = getAssets().open("invitations_large.xml");
            } else {
                is = getAssets().open("invitations_normal.xml");
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The whole asset is parsed into a Document before any entry is chosen.
            Document document = db.parse(is);
            is.close();
            // normalize merges adjacent text nodes, so the first child of a tag, which getXmlValue
            // reads, holds the whole value.
            document.getDocumentElement().normalize();

            // Entries come in document order, so an index picks the n-th <invitation>, counting
            // from 0. With no <invitation> elements the loop body never runs.
            NodeList nodeList = document.getElementsByTagName("invitation");
            for (int i = 0; i < nodeList.getLength(); i++) {
                // Por defecto el segundo item; si hay una invitación elegida, se usa esa
                Node node = nodeList.item(1);
                // An index past the end makes item return null; the getNodeType call below then
                // throws into the catch, and no preset is changed.
                if (backgroundChoice != -1 && backgroundChoice != -2 && backgroundChoice != -3) {
                    node = nodeList.item(backgroundChoice);
                }
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;

                    // --- Nodo: background ---
                    String background = getXmlValue("background", element);
                    // The name is resolved through backgroundResourceIds rather than by
                    // reflection, so only names put in that map can set a background.
                    Integer bgResId = backgroundResourceIds.get(background);
                    if (bgResId != null) {
                        mainLayout.setBackgroundResource(bgResId);
                    }

                    // --- Nodo: text_1 ---
                    String text1Id = getXmlValue("text_1", element);
                    // The XML holds the name of a field of R.string. Reflection reads
                    // that field and uses its value as a string resource id. An unknown name
                    // throws NoSuchFieldException.
                    String text1 = getResources().getString(R.string.class.getField(text1Id).getInt(null));
                    // The font value is passed to createFromAsset as it is, so it holds the full
                    // asset path, including any folder.
                    String text1Font = getXmlValue("text_1_font", element);
                    // This display name becomes the view's tag in the apply step, and the edit
                    // popup shows it as the font label.
                    String text1FontName = getXmlValue("text_1_fontName", element);
                    String text1SizeId = getXmlValue("text_1_size", element);
                    // Size and margin values are also field names, of R.dimen, resolved to whole
                    // pixels for this screen by getDimensionPixelSize. They are later applied as
                    // pixel values.
                    int text1Size = getResources().getDimensionPixelSize(R.dimen.class.getField(text1SizeId).getInt(null));
                    // Only the value "no" hides the text; any other value leaves its visibility as
                    // the layout set it.
                    String text1Vis = getXmlValue("text_1_vis", element);
                    // Parsed later with Color.parseColor, which accepts forms such as #RRGGBB or
                    // #AARRGGBB and throws on a string it cannot parse.
                    String text1Color = getXmlValue("text_1_color", element);
                    String text1MarginLeftId = getXmlValue("text_1_marginLeft", element);
                    int text1MarginLeft = getResources().getDimensionPixelSize(R.dimen.class.getField(text1MarginLeftId).getInt(null));
                    String text1MarginTopId = getXmlValue("text_1_marginTop", element);
                    int text1MarginTop = getResources().getDimensionPixelSize(R.dimen.class.getField(text1MarginTopId).getInt(null));
                    String text1MarginRightId = getXmlValue("text_1_marginRight", element);
                    int text1MarginRight = getResources().getDimensionPixelSize(R.dimen.class.getField(text1MarginRightId).getInt(null));
                    String text1MarginBottomId = getXmlValue("text_1_marginBottom", element);
                    int text1MarginBottom = getResources().getDimensionPixelSize(R.dimen.class.getField(text1MarginBottomId).getInt(null));

                    // --- Nodo: text_2 ---
                    String text2Id = getXmlValue("text_2", element);
                    String text2 = getResources().getString(R.string.class.getField(text2Id).getInt(null));
                    String text2Font = getXmlValue("text_2_font", element);
                    String text2FontName = getXmlValue("text_2_fontName", element);
                    String text2SizeId = getXmlValue("text_2_size", element);
                    int text2Size = getResources().getDimensionPixelSize(R.dimen.class.getField(text2SizeId).getInt(null));
                    String text2Vis = getXmlValue("text_2_vis", element);
                    String text2Color = getXmlValue("text_2_color", element);
                    String text2MarginLeftId = getXmlValue("text_2_marginLeft", element);
                    int text2MarginLeft = getResources().getDimensionPixelSize(R.dimen.class.getField(text2MarginLeftId).getInt(null));
                    String text2MarginTopId = getXmlValue("text_2_marginTop", element);
                    int text2MarginTop = getResources().getDimensionPixelSize(R.dimen.class.getField(text2MarginTopId).getInt(null));
                    String text2MarginRightId = getXmlValue("text_2_marginRight", element);
                    int text2MarginRight = getResources().getDimensionPixelSize(R.dimen.class.getField(text2MarginRightId).getInt(null));
                    String text2MarginBottomId = getXmlValue("text_2_marginBottom", element);
                    int text2MarginBottom = getResources().getDimensionPixelSize(R.dimen.class.getField(text2MarginBottomId).getInt(null));

                    // --- Nodo: text_3 ---
                    String text3Id = getXmlValue("text_3", element);
                    String text3 = getResources().getString(R.string.class.getField(text3Id).getInt(null));
                    String text3Font = getXmlValue("text_3_font", element);
                    String text3FontName = getXmlValue("text_3_fontName", element);
                    String text3SizeId = getXmlValue("text_3_size", element);
                    int text3Size = getResources().getDimensionPixelSize(R.dimen.class.getField(text3SizeId).getInt(null));
                    String text3Vis = getXmlValue("text_3_vis", element);
                    String text3Color = getXmlValue("text_3_color", element);
                    String text3MarginLeftId = getXmlValue("text_3_marginLeft", element);
                    int text3MarginLeft = getResources().getDimensionPixelSize(R.dimen.class.getField(text3MarginLeftId).getInt(null));
                    String text3MarginTopId = getXmlValue("text_3_marginTop", element);
                    int text3MarginTop = getResources().getDimensionPixelSize(R.dimen.class.getField(text3MarginTopId).getInt(null));
                    String text3MarginRightId = getXmlValue("text_3_marginRight", element);
                    int text3MarginRight = getResources().getDimensionPixelSize(R.dimen.class.getField(text3MarginRightId).getInt(null));
                    String text3MarginBottomId = getXmlValue("text_3_marginBottom", element);
                    int text3MarginBottom = getResources().getDimensionPixelSize(R.dimen.class.getField(text3MarginBottomId).getInt(null));

                    // --- Nodo: text_4 ---
                    String text4Id = getXmlValue("text_4", element);
                    String text4 = getResources().getString(R.string.class.getField(text4Id).getInt(null));
                    String text4Font = getXmlValue("text_4_font", element);
                    String text4FontName = getXmlValue("text_4_fontName", element);
                    String text4SizeId = getXmlValue("text_4_size", element);
                    int text4Size = getResources().getDimensionPixelSize(R.dimen.class.getField(text4SizeId).getInt(null));
                    String text4Vis = getXmlValue("text_4_vis", element);
                    String text4Color = getXmlValue("text_4_color", element);
                    String text4MarginLeftId = getXmlValue("text_4_marginLeft", element);
                    int text4MarginLeft = getResources().getDimensionPixelSize(R.dimen.class.getField(text4MarginLeftId).getInt(null));
                    String text4MarginTopId = getXmlValue("text_4_marginTop", element);
                    int text4MarginTop = getResources().getDimensionPixelSize(R.dimen.class.getField(text4MarginTopId).getInt(null));
                    String text4MarginRightId = getXmlValue("text_4_marginRight", element);
                    int text4MarginRight = getResources().getDimensionPixelSize(R.dimen.class.getField(text4MarginRightId).getInt(null));
                    String text4MarginBottomId = getXmlValue("text_4_marginBottom", element);
                    int text4MarginBottom = getResources().getDimensionPixelSize(R.dimen.class.getField(text4MarginBottomId).getInt(null));

                    // --- Nodo: text_5 ---
                    String text5Id = getXmlValue("text_5", element);
                    String text5 = getResources().getString(R.string.class.getField(text5Id).getInt(null));
                    String text5Font = getXmlValue("text_5_font", element);
                    String text5FontName = getXmlValue("text_5_fontName", element);
                    String text5SizeId = getXmlValue("text_5_size", element);
                    int text5Size = getResources().getDimensionPixelSize(R.dimen.class.getField(text5SizeId).getInt(null));
                    String text5Vis = getXmlValue("text_5_vis", element);
                    String text5Color = getXmlValue("text_5_color", element);
                    String text5MarginLeftId = getXmlValue("text_5_marginLeft", element);
                    int text5MarginLeft = getResources().getDimensionPixelSize(R.dimen.class.getField(text5MarginLeftId).getInt(null));
                    String text5MarginTopId = getXmlValue("text_5_marginTop", element);
                    int text5MarginTop = getResources().getDimensionPixelSize(R.dimen.class.getField(text5MarginTopId).getInt(null));
                    String text5MarginRightId = getXmlValue("text_5_marginRight", element);
                    int text5MarginRight = getResources().getDimensionPixelSize(R.dimen.class.getField(text5MarginRightId).getInt(null));
                    String text5MarginBottomId = getXmlValue("text_5_marginBottom", element);
                    int text5MarginBottom = getResources().getDimensionPixelSize(R.dimen.class.getField(text5MarginBottomId).getInt(null));

                    // Apply de config
                    if (bgResId != null) {
                        mainLayout.setBackgroundResource(bgResId);
                    }

                    // Apply step: text, typeface, tag, pixel size, color and margins are set for
                    // each preset in turn.
                    presetText1.setText(text1);
                    presetText1.setTypeface(Typeface.createFromAsset(getAssets(), text1Font));
                    presetText1.setTag(text1FontName);
                    // The size is already in pixels from getDimensionPixelSize, hence
                    // COMPLEX_UNIT_PX.
                    presetText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text1Size);
                    presetText1.setTextColor(Color.parseColor(text1Color));
                    applyDpMargins(presetText1, text1MarginLeft, text1MarginTop, text1MarginRight, text1MarginBottom);
                    if (text1Vis.equals("no")) {
                        presetText1.setVisibility(View.GONE);
                    }

                    presetText2.setText(text2);
                    presetText2.setTypeface(Typeface.createFromAsset(getAssets(), text2Font));
                    presetText2.setTag(text2FontName);
                    presetText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2Size);
                    presetText2.setTextColor(Color.parseColor(text2Color));
                    applyDpMargins(presetText2, text2MarginLeft, text2MarginTop, text2MarginRight, text2MarginBottom);
                    if (text2Vis.equals("no")) {
                        presetText2.setVisibility(View.GONE);
                    }

                    presetText3.setText(text3);
                    presetText3.setTypeface(Typeface.createFromAsset(getAssets(), text3Font));
                    presetText3.setTag(text3FontName);
                    presetText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, text3Size);
                    presetText3.setTextColor(Color.parseColor(text3Color));
                    applyDpMargins(presetText3, text3MarginLeft, text3MarginTop, text3MarginRight, text3MarginBottom);
                    if (text3Vis.equals("no")) {
                        presetText3.setVisibility(View.GONE);
                    }

                    presetText4.setText(text4);
                    presetText4.setTypeface(Typeface.createFromAsset(getAssets(), text4Font));
                    presetText4.setTag(text4FontName);
                    presetText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, text4Size);
                    presetText4.setTextColor(Color.parseColor(text4Color));
                    applyDpMargins(presetText4, text4MarginLeft, text4MarginTop, text4MarginRight, text4MarginBottom);
                    if (text4Vis.equals("no")) {
                        presetText4.setVisibility(View.GONE);
                    }

                    presetText5.setText(text5);
                    presetText5.setTypeface(Typeface.createFromAsset(getAssets(), text5Font));
                    presetText5.setTag(text5FontName);
                    presetText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, text5Size);
                    presetText5.setTextColor(Color.parseColor(text5Color));
                    applyDpMargins(presetText5, text5MarginLeft, text5MarginTop, text5MarginRight, text5MarginBottom);
                    if (text5Vis.equals("no")) {
                        presetText5.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so the margins are applied
     * as the pixel values passed in; 24 stays 24. They take effect only when the view's layout
     * params support margins; otherwise the view is left as it is.
     */
    private void applyDpMargins(View v, int left, int top, int right, int bottom) {
        int leftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, left, getResources().getDisplayMetrics());
        int topPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, top, getResources().getDisplayMetrics());
        int rightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, right, getResources().getDisplayMetrics());
        int bottomPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, bottom, getResources().getDisplayMetrics());

        if (v.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(leftPx, topPx, rightPx, bottomPx);
            // requestLayout makes the new margins take effect on the next layout pass.
            v.requestLayout();
        }
    }
    // Helper para leer un tag del XML
    private static String getXmlValue(String tagName, Element element) {
        // Reads the text of the first descendant with this tag name. A missing tag or an empty
        // element makes item(0) return null, and the chained call then throws a
        // NullPointerException, which the catch in loadInvitationFromXml handles.
        NodeList list = element.getElementsByTagName(tagName);
        return list.item(0).getChildNodes().item(0).getNodeValue();
    }

    /**
     * Sets the picked image, turned upright, as the layout background. A null Uri leaves the
     * background unchanged, and a read failure is only printed.
     */
    private void setBackgroundFromUri(Uri uri) {
        if (uri != null) {
            try {
                // getBitmap decodes the full image. The orientation step may return a new rotated
                // bitmap and recycle this one, so only its return value is used.
                Bitmap bitmap = fixImageOrientation(this, MediaStore.Images.Media.getBitmap(getContentResolver(), uri), uri);
                BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                mainLayout.setBackground(ob);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rotates a picked image upright according to its EXIF orientation. Mirrored orientations and
     * a missing tag, which reads as ORIENTATION_NORMAL, return the bitmap unchanged.
     */
    private Bitmap fixImageOrientation(Context context, Bitmap bitmap, Uri uri) throws IOException {
        if (uri == null) {
            return bitmap;
        }
        ExifInterface exif;
        // Above API 23, and for content Uris, EXIF is read from the content stream. Otherwise the
        // Uri's path is used as a file path. A null stream or path returns the bitmap as is.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return bitmap;
            }
            // ExifInterface reads the stream in its constructor, so the stream can be closed right
            // after.
            exif = new ExifInterface(input);
            input.close();
        } else {
            String path = uri.getPath();
            if (path == null) {
                return bitmap;
            }
            exif = new ExifInterface(path);
        }

        // A missing tag reads as NORMAL; only the three plain rotations below change the angle.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int angle = 0;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
        }

        if (angle == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // Rotating by 90 or 270 swaps the sides, so 4000 by 3000 becomes 3000 by 4000; filter true
        // smooths the resampled pixels.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // The source is recycled once the rotated bitmap exists, so callers must drop it and use
        // only the returned bitmap.
        bitmap.recycle();
        return rotatedBitmap;
    }


    /**
     * Inserts a MediaStore row pointing at a JPEG that is already written, so gallery apps can
     * list it. DATE_TAKEN is the current time in milliseconds, and the returned Uri is not kept.
     */
    public static void addImageToGallery(final String filePath, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // "_data" is the MediaStore column that holds the file's absolute path.
        values.put("_data", filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Static entry point used by the left-align button. It forwards to the instance method on the
     * given activity, so it needs a non-null activity.
     */
    public static void alignLeftFromActivity(
            CardDisplayActivity activity,
            LinearLayout btnAlignLeft,
            LinearLayout btnAlignRight,
            LinearLayout btnAlignCenter,
            EditText textToEdit,
            View clicked) {
        activity.alignTextLeft(btnAlignLeft, btnAlignRight, btnAlignCenter, textToEdit, clicked);
    }

    /**
     * Left alignment in the same radio style as alignRight and alignCenter. The preview uses
     * START, while applyTextEdit commits Gravity.LEFT for "left".
     */
    private void alignTextLeft(
            LinearLayout btnAlignLeft,
            LinearLayout btnAlignRight,
            LinearLayout btnAlignCenter,
            EditText textToEdit,
            View clicked) {
        btnAlignLeft.setBackgroundResource(R.drawable.button_style_on);
        btnAlignRight.setBackgroundResource(R.drawable.button_style);
        btnAlignCenter.setBackgroundResource(R.drawable.button_style);
        textToEdit.setGravity(Gravity.START);
        textAlignment = "left";
    }

    /**
     * Passes the saved path to SaveActivity and finishes the editor, so going back from
     * SaveActivity does not return here.
     */
    private void openSaveScreen() {
        Intent i = new Intent(this, SaveActivity.class);
        i.putExtra("img_saved", savedImagePath);
        startActivity(i);
        finish();
    }

    /**
     * Rebuilds the save confirm popup on each call: Yes starts saveCardToStorage, and No only
     * closes the popup.
     */
    private void showSaveConfirmDialog() {
        AppLogger.debug("saveCreatedCards() iniciado");
        saveDialog.setContentView(R.layout.popup_save_invitation);
        LinearLayout btnYes = saveDialog.findViewById(R.id.btnTerminateYes);
        LinearLayout btnNo = saveDialog.findViewById(R.id.btnTerminateNo);
        TextView txtTerminate = saveDialog.findViewById(R.id.txtTerminate);
        TextView txtTerminateYes = saveDialog.findViewById(R.id.txtTerminateYes);
        TextView txtTerminateNo = saveDialog.findViewById(R.id.txtTerminateNo);

        Typeface message = Typeface.createFromAsset(getAssets(), "fonts/font05.ttf");
        txtTerminate.setTypeface(message);
        Typeface brush = Typeface.createFromAsset(getAssets(), "fonts/brush.otf");
        txtTerminateYes.setTypeface(brush);
        txtTerminateNo.setTypeface(brush);
        btnYes.setOnClickListener(l -> saveCardToStorage(l));
        btnNo.setOnClickListener(l -> dismissSaveDialog(l));
        if (saveDialog.getWindow() != null) {
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        saveDialog.show();
    }

    /**
     * Saves the current layout as a JPEG. Below API 30 without write permission, it only requests
     * both storage permissions under code 1889, and the save continues in
     * onRequestPermissionsResult if they are granted. Otherwise it saves at once.
     */
    private void saveCardToStorage(View v) {
        AppLogger.debug("Botón Guardar presionado");
        // Build.VERSION_CODES.R is API 30; from 30 on, the permission check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !PermissionHelper.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1889);
            AppLogger.debug("Solicitando permisos de almacenamiento");
        } else {
            try {
                AppLogger.debug("Permisos de almacenamiento concedidos");
                saveDirectory = Environment.getExternalStorageDirectory().toString()
                        + "/Pictures/" + getString(R.string.app_name) + "/";
                File directory = new File(saveDirectory);
                if (!directory.exists() && !directory.mkdirs()) {
                    AppLogger.error("Directory creation failed.");
                }
                // Same naming as the permission path: a number from 0 to 99999 gives names like
                // invitation_4821.jpeg, written below at JPEG quality 70.
                int n = new Random().nextInt(100000);
                String fname = "invitation_" + n + ".jpeg";
                mainLayout.setDrawingCacheEnabled(true);
                mainLayout.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
                mainLayout.setDrawingCacheEnabled(false);
                File file = new File(directory, fname);
                FileOutputStream FOS = new FileOutputStream(file);
                savedImagePath = directory + "/" + fname;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, FOS);
                FOS.flush();
                FOS.close();
                addImageToGallery(savedImagePath, this);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error("Error en el bloque try-catch: %s", e.getMessage());
                return;
            }
            // Runs only when the save did not throw; a failed save leaves the editor and its save
            // dialog open. The save dialog is not dismissed here; onPause dismisses it as the
            // activity finishes.
            openSaveScreen();
        }
    }

    private void dismissSaveDialog(View v) {
        saveDialog.dismiss();
    }

    /**
     * Rebuilds the info popup on each call. It sets fonts on the title, body and button,
     * underlines the don't-show link, and wires accepting and opting out. It is public, and it
     * runs both from the delayed post in onCreate and from the info button.
     */
    public void showInfoDialog() {

        infoDialog.setContentView(R.layout.popup_info_content);
        LinearLayout layAccept = infoDialog.findViewById(R.id.layAccept);
        TextView txtEditInfo = infoDialog.findViewById(R.id.txtEditInfo);
        TextView txtEditInfo1 = infoDialog.findViewById(R.id.txtEditInfo1);
        TextView btnUnders = infoDialog.findViewById(R.id.btn_unders);
        TextView btnDontShow = infoDialog.findViewById(R.id.btn_DontShow);

        Typeface body = Typeface.createFromAsset(getAssets(), "fonts/font05.ttf");
        txtEditInfo1.setTypeface(body);

        Typeface title = Typeface.createFromAsset(getAssets(), "fonts/font03.otf");
        txtEditInfo.setTypeface(title);

        Typeface btn = Typeface.createFromAsset(getAssets(), "fonts/brush.otf");
        btnUnders.setTypeface(btn);

        // ORs in the underline bit, so the link keeps its other paint flags.
        btnDontShow.setPaintFlags(btnDontShow.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnDontShow.setOnClickListener(l -> onDontShowAgain(l));
        layAccept.setOnClickListener(l -> dismissInfoDialog(l));
        if (infoDialog.getWindow() != null) {
            infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        infoDialog.show();
    }

    /**
     * Paints the plain color stored under "color"; used when backgroundChoice is -3.
     */
    private void applyBackgroundColor() {
        AppLogger.debug("Color Seteado: %s", backgroundColor);
        mainLayout.setBackgroundColor(backgroundColor);
    }

    /**
     * Dismisses the save popup so its window is not left attached to a destroyed activity, and
     * clears the static reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveDialog.dismiss();
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    /**
     * The save popup does not survive leaving the foreground; after returning, it has to be opened
     * again from the save button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveDialog.dismiss();
    }

    // Arrastra el texto seleccionado siguiendo el dedo
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Records how far the view sits from the finger: a view at x 100 with the finger at
            // raw x 300 gives -200.
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = view.getX() - event.getRawX();
                dragOffsetY = view.getY() - event.getRawY();
                break;
            // Moves the view to the finger position plus the offset with zero duration; continuing
            // the example, a finger at 350 puts x at 150. Raw screen coordinates keep the offset
            // valid while the view itself moves under the finger.
            case MotionEvent.ACTION_MOVE:
                view.animate()
                        .x(event.getRawX() + dragOffsetX)
                        .y(event.getRawY() + dragOffsetY)
                        .setDuration(0)
                        .start();
                // Because every event returns true, the view's own click handling does not run
                // while it is draggable. This call fires its click listener on each move, which
                // selects the same text again.
                view.performClick();
                break;
            // Other actions, such as ACTION_UP, are consumed without moving the view.
            default:
                return true;
        }
        return true;
    }

    /**
     * Below API 30 read permission is requested first, under code 1890. From API 30 on, the picker
     * opens directly.
     */
    private void setInvitationGallery() {
        AppLogger.debug("setInvitationGallery called");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !PermissionHelper.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")){
            AppLogger.debug("setInvitationGallery called: SIN PERMISOS");
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1890);
        } else {
            AppLogger.debug("setInvitationGallery called: PERMISOS ACEPTADOS");
            imagePickerLauncher.launch("image/*");
        }
    }

    /**
     * Checked on every resume, so the remove-ads entry hides once ads are removed, even when that
     * happened while another screen was in front.
     */
    @Override
    protected void onResume(){
        super.onResume();
        removeAdsLayout.setVisibility(RemoveAdsManager.isAdsRemoved() ? View.GONE : View.VISIBLE);
    }
}
