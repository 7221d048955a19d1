/*
 * Dialog-style screen with a two-option spinner for choosing which data to clear, returning the
 * choice through the result code. The spinner listener records the chosen position in
 * selectedIndex, and the Clear button sends that position as the result code and finishes.
 * Pressing back sends RESULT_OK instead.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class ClearHistory extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Spinner position, with -1 meaning no selection has been reported yet.
     */
    private int selectedIndex;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK, which is -1 in Android, so the caller can tell it apart from the
        // option indices 0 and 1.
        selectedIndex = -1;
        setResult(RESULT_OK);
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

        setContentView(LayoutIds.clearHistory);

        selectedIndex = -1;
        Spinner mSpinner = findViewById(ResourceIds.clearOptionsSpinner);
        Button mButton = findViewById(ResourceIds.clearButton);
        mSpinner.setOnItemSelectedListener(this);
        TextView clearHistoryMessageLabel = findViewById(ResourceIds.clearDataMessage);
        if (clearHistoryMessageLabel != null) {
            clearHistoryMessageLabel.setText(NoshUtils.getTranslation("clear_data_message", this));
        }

        // Empty translations fall back to English text so the spinner never shows a blank option.
        String usageData = NoshUtils.getTranslation("usage_data", this);
        if (usageData.isEmpty()) {
            usageData = "Usage data";
        }
        String usageAndCustomerData = NoshUtils.getTranslation("usage_and_customer_data", this);
        if (usageAndCustomerData.isEmpty()) {
            usageAndCustomerData = "Usage and Customer Data";
        }

        // The option order defines the result codes: 0 for usage data, 1 for usage and customer
        // data.
        List<CharSequence> options = new ArrayList<>(2);
        options.add(usageData);
        options.add(usageAndCustomerData);
        ArrayAdapter mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);

        if(mButton != null) {
            mButton.setText(NoshUtils.getTranslation("button_clear", this));
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no selection was ever reported, the first option is assumed, so the
                    // button never returns -1.
                    if(selectedIndex == -1) {
                        selectedIndex = 0;
                    }
                    setResult(selectedIndex);
                    finish();
                }
            });
        }
    }
}
