/*
 * Lets the user pick one of eight voice files for phone calls, plays a preview of each, and stores
 * the pick in shared preferences under "voice_call_file". onCreate binds eight text and row pairs,
 * loads the stored file and focuses its row, and only then attaches listeners. After that, tapping
 * an option or focusing a row updates selectedFile and sets SettingsActivity.settingsDirty. The
 * preference is written only in saveSelection, which onBackPressed calls, so leaving with the back
 * key is the path that persists the pick. The static MediaPlayer is released before each new
 * preview, on save and on destroy.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.SoundIds;

import app.waitlist.NoshListDatabaseHelper;

public class PhoneCallSettings extends Activity {
    /**
     * Static, so every instance of this screen shares one preview player. playPreview,
     * saveSelection and onDestroy release whatever it holds.
     */
    private static MediaPlayer mp;
    /**
     * Filled from NoshListDatabaseHelper.getPreferences in onCreate before loadSelectedFile reads
     * it, so loading and saving use the same store.
     */
    private SharedPreferences prefs;

    /**
     * File name of the current pick, such as "NL3.mp3". It starts from the stored value, or
     * "NL1.mp3", is overwritten by every row focus gain or tap, and saveSelection writes it out as
     * it stands.
     */
    private String selectedFile;
    /**
     * Row containers for the eight options. A row's focus shows the highlighted choice, and these
     * fields must be assigned before loadSelectedFile, because highlightSelectedOption calls
     * requestFocus on them.
     */
    private RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout, option5Layout, option6Layout, option7Layout, option8Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show as a centered overlay without a title bar
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
        // requestWindowFeature has to run before setContentView further down, because Android
        // rejects window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Touches outside the window do not close it, so the user leaves with the back key, which
        // is where the pick is saved.
        this.setFinishOnTouchOutside(false);

        prefs = NoshListDatabaseHelper.getPreferences(this);
        setContentView(LayoutIds.phone_call_settings);
        final TextView option1 = (TextView) findViewById(ResourceIds.voice_option_1);
        final TextView option2 = (TextView) findViewById(ResourceIds.voice_option_2);
        final TextView option3 = (TextView) findViewById(ResourceIds.voice_option_3);
        final TextView option4 = (TextView) findViewById(ResourceIds.voice_option_4);
        final TextView option5 = (TextView) findViewById(ResourceIds.voice_option_5);
        final TextView option6 = (TextView) findViewById(ResourceIds.voice_option_6);
        final TextView option7 = (TextView) findViewById(ResourceIds.voice_option_7);
        final TextView option8 = (TextView) findViewById(ResourceIds.voice_option_8);
        option1Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_1_layout);
        option2Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_2_layout);
        option3Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_3_layout);
        option4Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_4_layout);
        option5Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_5_layout);
        option6Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_6_layout);
        option7Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_7_layout);
        option8Layout = (RelativeLayout) findViewById(ResourceIds.voice_option_8_layout);

        // Runs after the row fields are filled, which requestFocus needs, and before any listener
        // is attached. So focusing the stored row at startup neither rewrites selectedFile nor
        // sets settingsDirty.
        loadSelectedFile();
        option1Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Set on every focus change, including loss of focus, so just moving between rows
                // marks settings as changed.
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    // The row already holds focus when this runs, so the call leaves focus where
                    // it is; what this listener does is the selectedFile update.
                    option1Layout.requestFocus();
                    selectedFile = "NL1.mp3";
                }
            }
        });
        option2Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    selectedFile = "NL2.mp3";
                }
            }
        });
        option3Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    option3Layout.requestFocus();
                    selectedFile = "NL3.mp3";
                }
            }
        });
        option4Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    option4Layout.requestFocus();
                    selectedFile = "NL4.mp3";
                }
            }
        });
        option5Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    option5Layout.requestFocus();
                    selectedFile = "NL5.mp3";
                }
            }
        });
        option6Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    option6Layout.requestFocus();
                    selectedFile = "NL6.mp3";
                }
            }
        });
        option7Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    option7Layout.requestFocus();
                    selectedFile = "NL7.mp3";
                }
            }
        });
        option8Layout.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingsActivity.settingsDirty = true;
                if (hasFocus) {
                    selectedFile = "NL8.mp3";
                }
            }
        });

        // Tapping the text moves focus to its row, so that row's focus listener also sets the same
        // name. Assigning it here as well keeps the pick right when the row already had focus and
        // no focus event follows. playPreview then plays the paired sound: SoundIds.nl1 for
        // "NL1.mp3", and so on up to nl8.
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option1Layout.requestFocus();
                selectedFile = "NL1.mp3";
                playPreview(SoundIds.nl1);
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option2Layout.requestFocus();
                selectedFile = "NL2.mp3";
                playPreview(SoundIds.nl2);
            }
        });
        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option3Layout.requestFocus();
                selectedFile = "NL3.mp3";
                playPreview(SoundIds.nl3);
            }
        });
        option4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option4Layout.requestFocus();
                selectedFile = "NL4.mp3";
                playPreview(SoundIds.nl4);
            }
        });
        option5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option5Layout.requestFocus();
                selectedFile = "NL5.mp3";
                playPreview(SoundIds.nl5);
            }
        });
        option6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option6Layout.requestFocus();
                selectedFile = "NL6.mp3";
                playPreview(SoundIds.nl6);
            }
        });
        option7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option7Layout.requestFocus();
                selectedFile = "NL7.mp3";
                playPreview(SoundIds.nl7);
            }
        });
        option8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.settingsDirty = true;
                option8Layout.requestFocus();
                selectedFile = "NL8.mp3";
                playPreview(SoundIds.nl8);
            }
        });
    }

    /**
     * Frees the previous preview before replacing it, so quick taps stop the old sound and at most
     * one player is held. MediaPlayer.create prepares the resource synchronously, so start can
     * follow at once.
     */
    private void playPreview(int resource) {
        if (mp != null) {
            mp.release();
        }
        mp = MediaPlayer.create(this, resource);
        mp.start();
    }

    /**
     * Releases the preview player and writes selectedFile with apply(). apply() updates the
     * in-memory preferences at once and writes to disk in the background. Then it flags settings
     * as changed.
     */
    private void saveSelection() {
        if (mp != null)
            mp.release();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("voice_call_file", selectedFile);
        prefsEditor.apply();
        SettingsActivity.settingsDirty = true;
    }

    /**
     * Falls back to "NL1.mp3" when nothing is stored, so on a first visit the first option is
     * focused.
     */
    private void loadSelectedFile() {
        selectedFile = prefs.getString("voice_call_file", "NL1.mp3");
        highlightSelectedOption();
    }

    /**
     * Compares names case-insensitively, so "nl5.mp3" focuses the fifth row. A stored name outside
     * NL1 to NL8 matches no branch: focus stays where the layout put it, and selectedFile keeps
     * that name until the user picks.
     */
    private void highlightSelectedOption() {
        if (selectedFile.equalsIgnoreCase("NL1.mp3"))
            option1Layout.requestFocus();
        else if (selectedFile.equalsIgnoreCase("NL2.mp3"))
            option2Layout.requestFocus();
        else if (selectedFile.equalsIgnoreCase("NL3.mp3"))
            option3Layout.requestFocus();
        else if (selectedFile.equalsIgnoreCase("NL4.mp3"))
            option4Layout.requestFocus();
        else if (selectedFile.equalsIgnoreCase("NL5.mp3"))
            option5Layout.requestFocus();
        else if (selectedFile.equalsIgnoreCase("NL6.mp3"))
            option6Layout.requestFocus();
        else if (selectedFile.equalsIgnoreCase("NL7.mp3"))
            option7Layout.requestFocus();
        else if (selectedFile.equalsIgnoreCase("NL8.mp3"))
            option8Layout.requestFocus();
    }

    /**
     * The save runs before super.onBackPressed finishes the activity, so the pick is stored before
     * the screen closes and onDestroy runs.
     */
    @Override
    public void onBackPressed() {
        //Leaving this activity, save the user choice
        saveSelection();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field after release means a later playPreview, on this screen or a
        // new instance of it, skips the release step.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

}
