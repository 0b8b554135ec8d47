/*
 * Pairs an AlertDialog.Builder with a ColorWheelView made for the same context, and offers chained
 * setters that send the title and buttons to the builder and the wheel settings to the wheel, each
 * returning this. build() puts the wheel in as the dialog's view and then creates the dialog, so
 * every setter goes before it.
 */
package colordialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import colorwheel.ColorWheelView;

/**
 * Builds an AlertDialog that holds a ColorWheelView; its positive button hands on the selected
 * colour.
 */
public class ColorDialogBuilder {
    public interface OnColorPickedListener {
        /**
         * allColors is built by the positive button as a one-element array that holds the same
         * value as selectedColor.
         */
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    private final AlertDialog.Builder builder;
    private final ColorWheelView wheel;

    private ColorDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        wheel = new ColorWheelView(context);
    }

    public static ColorDialogBuilder with(Context context) {
        return new ColorDialogBuilder(context);
    }

    public ColorDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorDialogBuilder initialColor(int color) {
        wheel.setInitialColor(color);
        return this;
    }

    public ColorDialogBuilder wheelType(ColorWheelView.WheelType type) {
        wheel.setWheelType(type);
        return this;
    }

    public ColorDialogBuilder density(int density) {
        wheel.setDensity(density);
        return this;
    }

    public ColorDialogBuilder setOnColorSelectedListener(ColorWheelView.OnColorSelectedListener listener) {
        wheel.setOnColorSelectedListener(listener);
        return this;
    }

    public ColorDialogBuilder setPositiveButton(String text, OnColorPickedListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> {
            // The colour is read when the button is tapped, not when it is set, so touches made on
            // the wheel while the dialog shows are counted.
            int color = wheel.getSelectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        builder.setView(wheel);
        return builder.create();
    }
}
