package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.kiosk.KioskSettings;

/**
 * The add-yourself settings on phones, opened by SettingsActivity in place of KioskSettings. It
 * leads to the general and the display settings; either one returning 1 has changed something,
 * so the settings are marked dirty and SettingsActivity sends them when it closes, and the widget
 * settings go out through KioskSettings' sender when this screen closes.
 */
public class AutoAddSettingView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.autoaddsettingview);

        openOnClick(R.id.autoAddGeneralRow, AutoAddGeneralSettings.class);
        openOnClick(R.id.autoAddDisplayRow, AutoAddDisplaySettings.class);
    }

    private void openOnClick(int rowId, final Class screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AutoAddSettingView.this, screen), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            SettingsActivity.settingsDirty = true;
            KioskSettings.markSettingsChanged();
        }
    }

    @Override
    public void onBackPressed() {
        KioskSettings.syncSettingsToServer(this);
        super.onBackPressed();
    }
}
