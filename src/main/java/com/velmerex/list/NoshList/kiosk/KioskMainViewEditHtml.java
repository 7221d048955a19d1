/*
 * Edits the HTML snippet stored under "hosted_widget_html" and the position stored under
 * "hosted_widget_html_position", both kept in the preferences from NoshListDatabaseHelper.
 * onCreate loads both values into the editor and the position button. It opens
 * KioskMainViewSampleHtml from the samples link with request code 10, and gives the position
 * button a PositionPickerClickListener. That listener reads this activity's prefs, context and
 * contentWidth fields, which are set in onCreate before any click can happen. A sample returned
 * through onActivityResult is put in front of the editor text, and the text is written back to
 * prefs only when back is pressed.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class KioskMainViewEditHtml extends Activity {

  /**
   * Stays null if the layout has no such input; every use checks for this, so loading, sample
   * insertion and saving are then skipped.
   */
  private EditText editText;

  SharedPreferences prefs;
  Context context;

  /**
   * Read from the layout params of the content root's first child and later passed to
   * ListPopup.create by the position picker; set to 0 when it can't be read.
   */
  int contentWidth;

  /**
   * Translates the title, position label and samples link through NoshUtils.applyLanguageToViews
   * with the given keys; it needs context, so it runs at the end of onCreate.
   */
  private void bindSettingFields() {

    ArrayList<FormField> fields = new ArrayList<>();
    fields.add(new FormField((TextView) findViewById(ResourceIds.titleText), "edit_html"));
    fields.add(new FormField((TextView) findViewById(ResourceIds.positionLabel), "html_position"));
    fields.add(new FormField((TextView) findViewById(ResourceIds.samplesLink), "html_samples"));

    NoshUtils.applyLanguageToViews(fields, context);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // 10 is the request code used to open the sample picker
    if (requestCode == 10) {
      if (resultCode == RESULT_OK) {

        if (data != null && data.getExtras() != null) {
          Bundle extras = data.getExtras();

          String textSample = extras.getString("text_sample", "");
          String imageSample = data.getExtras().getString("image_sample", "");

          // Prepend the chosen sample to the current HTML
          if (editText != null) {
            String currentText = editText.getText().toString();
            String newText = "";
            // A non-empty text sample is used before the image sample; e.g. text sample
            // "<h1>A</h1>" and current text "<p>x</p>" give "<h1>A</h1><p>x</p>".
            if (!textSample.isEmpty()) {
              newText = textSample + currentText;
            } else if (!imageSample.isEmpty()) {
              newText = imageSample + currentText;
            }
            editText.setText(newText);
          }
        }
      }
    }
  }

  @Override
  public void onBackPressed() {

    if (editText != null) {
      String text = editText.getText().toString();
      // The position is saved separately, on each pick; this saves only the HTML text, then flags
      // the change the same way the picker does.
      prefs.edit().putString("hosted_widget_html", text).apply();
      KioskSettings.markSettingsChanged();
    }

    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.gravity = android.view.Gravity.CENTER;
    getWindow().setAttributes(params);
    // requestWindowFeature must run before setContentView or Android throws, so this order is
    // needed.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setFinishOnTouchOutside(false);
    setContentView(LayoutIds.kioskMainViewEditHtml);

    context = this;
    prefs = NoshListDatabaseHelper.getPreferences(this);

    // The cast chain throws if the content view has no ViewGroup child or no layout params; any
    // exception leaves contentWidth at 0.
    try {
      contentWidth = ((ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
    } catch (Exception e) {
      contentWidth = 0;
    }

    editText = (EditText) findViewById(ResourceIds.htmlInput);

    if (editText != null) {
      String text = prefs.getString("hosted_widget_html", "");
      editText.setText(text);
    }

    TextView samplesView = (TextView) findViewById(ResourceIds.samplesLink);

    if (samplesView != null) {
      samplesView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {

          Intent i = new Intent(context, KioskMainViewSampleHtml.class);
          startActivityForResult(i, 10);
        }
      });
    }

    Button positionButton = (Button) findViewById(ResourceIds.positionButton);

    if (positionButton != null) {

      // The default "bottom" matches the picker's default; a stored value matching none of the
      // four keeps the button's layout text.
      String position = prefs.getString("hosted_widget_html_position", "bottom");
      if (position.equalsIgnoreCase("bottom")) {
        positionButton.setText(NoshUtils.getTranslation("position_bottom", this));
      } else if (position.equalsIgnoreCase("top")) {
        positionButton.setText(NoshUtils.getTranslation("position_top", this));
      } else if (position.equalsIgnoreCase("left")) {
        positionButton.setText(NoshUtils.getTranslation("position_left", this));
      } else if (position.equalsIgnoreCase("right")) {
        positionButton.setText(NoshUtils.getTranslation("position_right", this));
      }

      positionButton.setOnClickListener(new PositionPickerClickListener(this, positionButton));
    }

    bindSettingFields();
  }
}
