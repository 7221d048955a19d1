/*
 * Edits the kiosk's look and feel: the display font, whether the widget size is automatic or
 * fixed, and six colors for titles, sub-text, borders, link text, page and rows. Each control
 * loads its current value from preferences in onCreate and writes back as soon as it changes,
 * followed by KioskSettings.markSettingsChanged. Font selection runs through
 * FontPickerClickListener and its helpers, which build the popup and store its list, adapter and
 * search views in this activity's package-private fields. Colors are saved as six hex digits
 * without '#' and picked through an AmbilWarnaDialog.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmerex.list.NoshList.kiosk.KioskSettings;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.OptionListAdapter;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import yuku.ambilwarna.AmbilWarnaDialog;

public class LookAndFeelSettings extends Activity{
    /**
     * Every setting on this screen is read from and written to this preferences store.
     */
    SharedPreferences prefs;
    Context context;
    /**
     * Rebuilt by FontPickerClickListener on each open and used by the filter, item and dismiss
     * listeners.
     */
    ListPopup fontPopup;
    OptionListAdapter fontAdapter;
    /**
     * allFonts holds every available name in sorted order; filteredFonts is the subset shown in
     * the popup, refilled in place by the filter watcher.
     */
    ArrayList  allFonts,filteredFonts;
    /**
     * Set from the popup's layout each time it opens; may be null if the layout has no search
     * field.
     */
    EditText fontFilterInput;
    Button cancelButton;
    /**
     * Width from the root view's layout params, passed to ListPopup.create; it can be a negative
     * constant such as MATCH_PARENT (-1) rather than pixels, and 0 if reading it fails.
     */
    int initialWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.lookAndFeelSettings);
        this.context=this;
        this.prefs = NoshListDatabaseHelper.getPreferences(this);

        try {
            // The content's first child is this screen's root layout; if it is absent, the
            // resulting exception leaves the width at 0.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            initialWidth = rootView.getLayoutParams().width;
        } catch(Exception ex) {
            initialWidth = 0;
        }
        final Button fontButton = (Button) findViewById(ResourceIds.fontButton);
        if (fontButton != null) {
            // Shows the stored font, defaulting to "Arial", which is also in the fallback list.
            fontButton.setText(prefs.getString("FONT", "Arial"));
            fontButton.setOnClickListener(new FontPickerClickListener(this, fontButton));
        }

        // Configure widget size option radio buttons
        String widgetSizeOption = prefs.getString("widget_size_option", "auto");
        RadioButton autoRadio = (RadioButton) findViewById(ResourceIds.autoAdjustRadio);
        RadioButton fixedRadio = (RadioButton) findViewById(ResourceIds.fixedSizeRadio);
        // "auto" in any casing selects the automatic radio; any other value, not just "fixed",
        // selects the fixed one.
        if(widgetSizeOption.equalsIgnoreCase("auto")) {
            if(autoRadio != null) autoRadio.setChecked(true);
        } else {
            if(fixedRadio != null) fixedRadio.setChecked(true);
        }

        // Listeners are attached after the initial setChecked, so loading the saved state neither
        // rewrites the preference nor marks settings changed.
        if(autoRadio != null) {
            autoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only the newly checked button writes; a call for the button being unchecked
                    // is ignored.
                    if(isChecked) {
                        prefs.edit().putString("widget_size_option", "auto").apply();
                        KioskSettings.markSettingsChanged();
                    }
                }
            });
        }

        if(fixedRadio != null) {
            fixedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        prefs.edit().putString("widget_size_option", "fixed").apply();
                        KioskSettings.markSettingsChanged();
                    }
                }
            });
        }

        // Bind color pickers for various areas
        final TextView titleColorBtn = (TextView) findViewById(ResourceIds.titleColorButton);
        if (titleColorBtn != null) {
            // Stored without '#'; prefixing it gives e.g. "#000000", which parseColor reads as
            // opaque black. The stored value must be valid hex or parseColor throws.
            String colorHex = prefs.getString("color_title", "000000");
            GradientDrawable background = new GradientDrawable();
            int col = Color.parseColor("#" + colorHex);
            background.setColor(col);
            // Every swatch gets a 1-pixel black outline, the same style pickColor applies after a
            // pick.
            background.setStroke(1, Color.BLACK);
            titleColorBtn.setBackground(background);
            titleColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the preference again at click time, so the dialog opens on the latest
                    // saved color rather than the one loaded in onCreate.
                    pickColor(view, "#" + prefs.getString("color_title", "000000"), "color_title");
                }
            });
        }

        final TextView subtextColorBtn = (TextView) findViewById(ResourceIds.subtextColorButton);
        if (subtextColorBtn != null) {
            String colorHex = prefs.getString("color_subtext", "000000");
            GradientDrawable background = new GradientDrawable();
            int col = Color.parseColor("#" + colorHex);
            background.setColor(col);
            background.setStroke(1, Color.BLACK);
            subtextColorBtn.setBackground(background);
            subtextColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickColor(view, "#" + prefs.getString("color_subtext", "000000"), "color_subtext");
                }
            });
        }

        final TextView borderColorBtn = (TextView) findViewById(ResourceIds.borderColorButton);
        if (borderColorBtn != null) {
            String colorHex = prefs.getString("color_borders", "000000");
            GradientDrawable background = new GradientDrawable();
            int col = Color.parseColor("#" + colorHex);
            background.setColor(col);
            background.setStroke(1, Color.BLACK);
            borderColorBtn.setBackground(background);
            borderColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickColor(view, "#" + prefs.getString("color_borders", "000000"), "color_borders");
                }
            });
        }

        final TextView linkTextColorBtn = (TextView) findViewById(ResourceIds.linkTextColorButton);
        if (linkTextColorBtn != null) {
            String colorHex = prefs.getString("color_linktext", "000000");
            GradientDrawable background = new GradientDrawable();
            int col = Color.parseColor("#" + colorHex);
            background.setColor(col);
            background.setStroke(1, Color.BLACK);
            linkTextColorBtn.setBackground(background);
            linkTextColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickColor(view, "#" + prefs.getString("color_linktext", "000000"), "color_linktext");
                }
            });
        }

        final TextView pageColorBtn = (TextView) findViewById(ResourceIds.pageColorButton);
        if (pageColorBtn != null) {
            // Page and row colors default to white, the text and border colors above to black.
            String colorHex = prefs.getString("color_bg", "ffffff");
            GradientDrawable background = new GradientDrawable();
            int col = Color.parseColor("#" + colorHex);
            background.setColor(col);
            background.setStroke(1, Color.BLACK);
            pageColorBtn.setBackground(background);
            pageColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickColor(view, "#" + prefs.getString("color_bg", "ffffff"), "color_bg");
                }
            });
        }

        final TextView rowColorBtn = (TextView) findViewById(ResourceIds.rowColorButton);
        if (rowColorBtn != null) {
            String colorHex = prefs.getString("color_rows", "ffffff");
            GradientDrawable background = new GradientDrawable();
            int col = Color.parseColor("#" + colorHex);
            background.setColor(col);
            background.setStroke(1, Color.BLACK);
            rowColorBtn.setBackground(background);
            rowColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickColor(view, "#" + prefs.getString("color_rows", "ffffff"), "color_rows");
                }
            });
        }
        // Runs last; every view it translates was already inflated by setContentView.
        bindLabels();
    }

    /**
     * Opens a color dialog seeded with colorHex (a '#'-prefixed string) for the preference
     * prefKey; on OK it repaints the tapped swatch and saves the choice, on cancel nothing
     * changes. The dialog is shown before its views are restyled, sized by orientation and its
     * buttons relabelled.
     */
    private void pickColor(final View view, String colorHex, final String prefKey) {
        int initialColor = Color.parseColor(colorHex);
        AmbilWarnaDialog picker = new AmbilWarnaDialog(this, initialColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(color);
                background.setStroke(1, Color.BLACK);
                view.setBackground(background);
                // Masks off alpha and formats six uppercase hex digits, then strips '#':
                // 0xFF3366CC becomes "#3366CC", stored as "3366CC".
                String hexColor = String.format("#%06X", (0xFFFFFF & color)).replace("#", "");
                prefs.edit().putString(prefKey, hexColor).apply();
                // Flags the kiosk settings as changed only after a confirmed pick.
                KioskSettings.markSettingsChanged();
            }
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                // cancelled - no action
            }
        });
        // Must come before the lookups below: the dialog's buttons and views are created when it
        // is shown.
        picker.show();
        // adjust dialog size
        if(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            // Portrait styles the dialog view and sizes the window to 340 by 410 dp; landscape
            // styles the view container at 390 by 350 dp.
            picker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_dialogView).setBackgroundColor(Color.GRAY);
            picker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_dialogView).setPadding(10,10,10,10);
            picker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_dialogView).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (picker.getDialog().getWindow() != null) picker.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels rounded to nearest: at density 2.0, 340 dp gives (int)(680.5)
            // = 680 px.
            int wPx = (int) (340f * scale + 0.5f);
            int hPx = (int) (410f * scale + 0.5f);
            picker.getDialog().getWindow().setLayout(wPx, hPx);
        } else {
            picker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewContainer).setBackgroundColor(Color.GRAY);
            picker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewContainer).setPadding(10,10,10,10);
            picker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewContainer).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (picker.getDialog().getWindow() != null) picker.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            float scale = getResources().getDisplayMetrics().density;
            // Same conversion for the landscape size: at density 1.5, 390 dp gives (int)(585.5) =
            // 585 px.
            int wPx = (int) (390f * scale + 0.5f);
            int hPx = (int) (350f * scale + 0.5f);
            picker.getDialog().getWindow().setLayout(wPx, hPx);
        }
        // OK uses the localized "ok" string with "Ok" as fallback, in black; cancel reuses the
        // "action_cancel" translation from the font popup.
        Button btnOk = picker.getDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        btnOk.setText(NoshUtils.getLocalizedString("ok", this, "Ok"));
        btnOk.setTextColor(Color.BLACK);
        Button btnCancel = picker.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        btnCancel.setText(NoshUtils.getTranslation("action_cancel", this));
        // Paints the old-color swatch with the color the dialog opened with.
        View chosenColor = picker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor);
        chosenColor.setBackgroundColor(Color.parseColor(colorHex));
    }

    /**
     * Applies the translated texts to the labels of this screen.
     */
    private void bindLabels() {
        // Each entry pairs a view with the translation key applyLanguageToViews sets on it.
        ArrayList<FormField> list = new ArrayList<FormField>();
        list.add(new FormField((TextView) this.findViewById(ResourceIds.lookAndFeelTitle), "kiosk_look_and_feel"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.fontTextLabel), "font_text"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.colorsLabel), "colors"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.titleFontColorLabel), "colors_title_font"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.subTextColorLabel), "colors_sub_text"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.linkTextColorLabel), "colors_link_text"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.widgetLabel), "Widget"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.bordersColorLabel), "colors_borders"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.pageColorLabel), "colors_page"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.sizeLabel), "size"));
        // Radio buttons are TextView subclasses, so the same cast gives them translated labels.
        list.add(new FormField((TextView) this.findViewById(ResourceIds.fixedSizeRadio), "fixed"));
        list.add(new FormField((TextView) this.findViewById(ResourceIds.autoAdjustRadio), "auto_adjust"));
        NoshUtils.applyLanguageToViews(list, this.context);
    }

}
