/*
 * Dialog-style picker that KioskMainViewEditHtml starts with request code 10; each of its two
 * buttons returns one fixed HTML snippet and closes the screen. The text button sends its snippet
 * under the "text_sample" extra and the image button under "image_sample", the keys the editor's
 * onActivityResult reads. Closing it any other way leaves the default RESULT_CANCELED, so the
 * editor's text stays unchanged.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.FormField;

public class KioskMainViewSampleHtml extends Activity {

  /**
   * Set in onCreate before bindSampleFields uses it for translation lookups.
   */
  private Context context;

  private void bindSampleFields() {

    ArrayList<FormField> fields = new ArrayList<>();
    fields.add(new FormField((TextView) findViewById(ResourceIds.titleText), "html_samples"));

    NoshUtils.applyLanguageToViews(fields, context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.gravity = android.view.Gravity.CENTER;
    getWindow().setAttributes(params);
    // Must come before setContentView, which follows.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setFinishOnTouchOutside(false);
    setContentView(LayoutIds.kioskMainViewSampleHtml);

    context = this;

    Button textSample = (Button) findViewById(ResourceIds.textSampleButton);
    if (textSample != null) {
      textSample.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Intent intent = new Intent();
          intent.putExtra("text_sample", "<h1 style=\"color:#F15F42;\">Please add yourseld to our waitlist</h1><h3 style=\"color:#666666;\">You can check your place in line from your phone, and will get a text notification when it is your turn.</h3>");
          // setResult has to come before finish so that RESULT_OK and the snippet reach the
          // caller's onActivityResult.
          setResult(RESULT_OK, intent);
          finish();
        }
      });
    }

    Button imageSample = (Button) findViewById(ResourceIds.imageSampleButton);
    if (imageSample != null) {
      imageSample.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Intent intent = new Intent();
          intent.putExtra("image_sample", "<img src=\"https://storage.googleapis.com/sample-bucket/main-view-message.png\" style=\"width:500px;height:100px;\">");
          setResult(RESULT_OK, intent);
          finish();
        }
      });
    }

    bindSampleFields();
  }
}
