/*
 * Dialog-style screen with six toggles, one per colour category, that edit the
 * "hide_category_<colour>" preferences. restoreToggles runs once in onCreate, looking up each
 * toggle into its field and checking it when its category is not hidden, and saveCategories later
 * reads those same fields. Nothing is saved while the toggles change. Only a back press saves: it
 * writes every present toggle's flag, returns a count label to the caller and finishes.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class CategoriesView extends Activity {
    /**
     * A toggle field stays null when its view is absent from the layout, and both restoreToggles
     * and saveCategories skip a null toggle.
     */
    private ToggleButton mToggleButton;
    private ToggleButton rToggleButton;
    private ToggleButton yToggleButton;
    private ToggleButton gToggleButton;
    private ToggleButton oToggleButton;
    private ToggleButton bToggleButton;
    private SharedPreferences preferences;
    private Context context;

    /**
     * Lookup and restore share one condition: the assignment fills the field and the null check
     * guards setChecked. A toggle is only ever set to checked here; for a hidden category it keeps
     * whatever state the layout gives it.
     */
    private void restoreToggles() {
        if((mToggleButton = findViewById(ResourceIds.purpleToggle)) != null) {
            if(!preferences.getBoolean("hide_category_purple", false)) {
                mToggleButton.setChecked(true);
            }
        }
        if((rToggleButton = findViewById(ResourceIds.redToggle)) != null) {
            if(!preferences.getBoolean("hide_category_red", false)) {
                rToggleButton.setChecked(true);
            }
        }
        if((yToggleButton = findViewById(ResourceIds.yellowToggle)) != null) {
            if(!preferences.getBoolean("hide_category_yellow", false)) {
                yToggleButton.setChecked(true);
            }
        }
        if((gToggleButton = findViewById(ResourceIds.greenToggle)) != null) {
            if(!preferences.getBoolean("hide_category_green", false)) {
                gToggleButton.setChecked(true);
            }
        }
        if((oToggleButton = findViewById(ResourceIds.orangeToggle)) != null) {
            if(!preferences.getBoolean("hide_category_orange", false)) {
                oToggleButton.setChecked(true);
            }
        }
        if((bToggleButton = findViewById(ResourceIds.blueToggle)) != null) {
            if(!preferences.getBoolean("hide_category_blue", false)) {
                bToggleButton.setChecked(true);
            }
        }
    }

    /**
     * A checked toggle means the category is shown, so it stores false under its hide key and adds
     * one to the count; an unchecked toggle stores true. A null toggle writes nothing and is not
     * counted.
     */
    private void saveCategories() {
        int categoriesEnabled = 0;
        if(mToggleButton != null) {
            if(mToggleButton.isChecked()) {
                categoriesEnabled++;
                this.preferences.edit().putBoolean("hide_category_purple", false).apply();
            } else {
                this.preferences.edit().putBoolean("hide_category_purple", true).apply();
            }
        }
        if(rToggleButton != null) {
            if(rToggleButton.isChecked()) {
                categoriesEnabled++;
                this.preferences.edit().putBoolean("hide_category_red", false).apply();
            } else {
                this.preferences.edit().putBoolean("hide_category_red", true).apply();
            }
        }
        if(yToggleButton != null) {
            if(yToggleButton.isChecked()) {
                categoriesEnabled++;
                this.preferences.edit().putBoolean("hide_category_yellow", false).apply();
            } else {
                this.preferences.edit().putBoolean("hide_category_yellow", true).apply();
            }
        }
        if(gToggleButton != null) {
            if(gToggleButton.isChecked()) {
                categoriesEnabled++;
                this.preferences.edit().putBoolean("hide_category_green", false).apply();
            } else {
                this.preferences.edit().putBoolean("hide_category_green", true).apply();
            }
        }
        if(oToggleButton != null) {
            if(oToggleButton.isChecked()) {
                categoriesEnabled++;
                this.preferences.edit().putBoolean("hide_category_orange", false).apply();
            } else {
                this.preferences.edit().putBoolean("hide_category_orange", true).apply();
            }
        }
        if(bToggleButton != null) {
            if(bToggleButton.isChecked()) {
                categoriesEnabled++;
                this.preferences.edit().putBoolean("hide_category_blue", false).apply();
            } else {
                this.preferences.edit().putBoolean("hide_category_blue", true).apply();
            }
        }

        // The result extra joins the count and the translated "colors" label with a space; with
        // four toggles checked it reads "4 " followed by that translation.
        Intent intent = new Intent();
        intent.putExtra("categories_enabled", Integer.toString(categoriesEnabled) + " " + NoshUtils.getTranslation("colors", getApplicationContext()));
        setResult(Activity.RESULT_OK, intent);
        // The result is set before finish() so that it reaches the calling activity.
        finish();
    }

    private void setupTextLabels() {
        ArrayList fields = new ArrayList();
        fields.add(new FormField((TextView) findViewById(ResourceIds.titleText), "cusromize_categories"));
        NoshUtils.applyLanguageToViews(fields, context);
    }

    @Override
    public void onBackPressed() {
        // Saving runs before the default back handling so the result is set before the activity
        // closes.
        saveCategories();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.categoriesView);
        context = this;

        preferences = NoshListDatabaseHelper.getPreferences(CategoriesView.this);
        restoreToggles();

        setupTextLabels();
    }
}
