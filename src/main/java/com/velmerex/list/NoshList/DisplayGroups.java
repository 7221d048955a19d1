/*
 * Lets the user set two thresholds that split party sizes into three display groups: 1 to s1, s1+1
 * to s2, and s2+1 and up. The thresholds are stored in shared preferences under
 * display_groups_section_1 (default 4) and display_groups_section_2 (default 7). Each threshold
 * button opens a ListPopup of candidate values, and a pick writes the preference at once and
 * updates the visible labels. A new section-one value also resets section two. The popup width
 * comes from containerWidth, which onCreate fills after the buttons are wired and the click
 * handlers read later.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.OptionListAdapter;

import app.waitlist2.ListPopup;

import java.util.ArrayList;
import java.util.List;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import com.velmerex.list.NoshList.util.NoshUtils;

public class DisplayGroups extends Activity {
    private Button sectionOneButton;
    private Button sectionTwoButton;
    private TextView sectionOneView;
    private TextView groupRangeView;
    private SharedPreferences prefs;
    /**
     * Declared layout width of the content root's first child, read in onCreate; it is 0 if that
     * lookup fails.
     */
    private int containerWidth;

    private void setupGroupButtons() {
        sectionOneButton = (Button) findViewById(ResourceIds.sectionOneButton);
        sectionTwoButton = (Button) findViewById(ResourceIds.sectionTwoButton);

        // With the defaults 4 and 7 the groups read 1–4, 5–7 and 8+.
        final int sectionOne = prefs.getInt("display_groups_section_1",4);
        final int sectionTwo = prefs.getInt("display_groups_section_2",7);

        // The three start labels: the first is always 1, and the others sit one above each
        // threshold.
        TextView oneView = (TextView) findViewById(ResourceIds.groupOneStart);
        sectionOneView = (TextView) findViewById(ResourceIds.groupTwoStart);
        groupRangeView = (TextView) findViewById(ResourceIds.groupThreeStart);

        oneView.setText("1");
        sectionOneView.setText(String.valueOf(sectionOne+1));
        groupRangeView.setText((sectionTwo+1)+"+");



        sectionOneButton.setText(String.valueOf(sectionOne));
        sectionTwoButton.setText(String.valueOf(sectionTwo));

        sectionOneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final OptionListAdapter adapter;
                final ArrayList<String> groupRange = new ArrayList<>();
                int startPosition;


                // Section one offers 2 through 96, which is 95 values. The cap of 96 keeps s1+2
                // within section two's upper bound of 98.
                for(int i = 2; i <= 96; i++){
                    try{
                        groupRange.add(String.valueOf(i));
                    } catch (Exception e){
                        e.printStackTrace();
                        break;
                    }
                }

                // The start position is -1 when the stored value is not in the list, for example a
                // stored 1.
                startPosition = groupRange.indexOf(String.valueOf(
                        prefs.getInt("display_groups_section_1", 4)));

                adapter = new OptionListAdapter(DisplayGroups.this, groupRange, startPosition, "");

                final ListPopup popup = ListPopup.create(DisplayGroups.this, LayoutIds.listPopup, containerWidth, "");
                popup.listView.setAdapter(adapter);

                String headerText = NoshUtils.getTranslation("waitlist_display_groups",DisplayGroups.this);

                popup.configure(headerText + " 1", 300, 400, false);
                popup.show(v);

                // The popup is released however it is dismissed, including the dismiss() after a
                // pick.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        popup.release();
                    }
                });

                popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        String selection;
                        int selectedGroup1, selectedGroup2;

                        selection = groupRange.get(position);
                        selectedGroup1 = Integer.parseInt(selection);
                        // Picking section one resets section two to exactly two above it, dropping
                        // any earlier section-two choice. For example, picking 5 shows 6 and 8+
                        // and stores 5 and 7.
                        selectedGroup2 = selectedGroup1+2;

                        sectionOneView.setText(String.valueOf(selectedGroup1+1));
                        sectionTwoButton.setText(String.valueOf(selectedGroup2));
                        groupRangeView.setText((selectedGroup2+1)+"+");
                        sectionOneButton.setText(selection);

                        // Both thresholds are written as soon as a value is picked; there is no
                        // separate save step, so closing the dialog keeps them.
                        prefs.edit().putInt("display_groups_section_1", selectedGroup1).apply();
                        prefs.edit().putInt("display_groups_section_2", selectedGroup2).apply();

                        popup.dismiss();
                    }
                });
            }
        });

        sectionTwoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final OptionListAdapter adapter;
                final ArrayList<String> groupRange = new ArrayList<>();
                int startPosition;

                // Section two always starts two above section one.
                for(int i = (prefs.getInt("display_groups_section_1",4)+2); i <= 98; i++){
                    try{
                        groupRange.add(String.valueOf(i));
                    } catch (Exception e){
                        e.printStackTrace();
                        break;
                    }
                }

                // With s1=4 and a stored s2 of 7, the list 6..98 puts 7 at index 1.
                startPosition = groupRange.indexOf(String.valueOf(
                        prefs.getInt("display_groups_section_2", 7)));

                adapter = new OptionListAdapter(DisplayGroups.this, groupRange, startPosition, "");

                final ListPopup popup = ListPopup.create(DisplayGroups.this, LayoutIds.listPopup, containerWidth, "");
                popup.listView.setAdapter(adapter);

                String headerText = NoshUtils.getTranslation("waitlist_display_groups",DisplayGroups.this);
                popup.configure(headerText + " 2", 300, 375, false);
                popup.show(v);

                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        popup.release();
                    }
                });

                popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        String selection;
                        int selectedGroup;

                        selection = groupRange.get(position);
                        selectedGroup = Integer.parseInt(selection);

                        // Only the section-two button and the open-ended label change; the middle
                        // group's start label stays s1+1.
                        sectionTwoButton.setText(selection);
                        groupRangeView.setText((selectedGroup+1)+"+");

                        prefs.edit().putInt("display_groups_section_2", selectedGroup).apply();

                        popup.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Applies translations to the title and the three group labels, all three of which use the key
     * display_group_of.
     */
    private void setupLabels() {
        List<FormField> fields;
        TextView oView, gView, dView, plView;

        fields = new ArrayList<FormField>();

        gView = (TextView) findViewById(ResourceIds.titleText);
        fields.add(new FormField(gView, "waitlist_display_groups"));

        oView = (TextView) findViewById(ResourceIds.groupOneLabel);
        fields.add(new FormField(oView, "display_group_of"));

        dView = (TextView) findViewById(ResourceIds.groupTwoLabel);
        fields.add(new FormField(dView, "display_group_of"));

        plView = (TextView) findViewById(ResourceIds.groupThreeLabel);
        fields.add(new FormField(plView, "display_group_of"));

        NoshUtils.applyLanguageToViews(fields, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewGroup v, vg;

        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams wmlp = this.getWindow()
                .getAttributes();
        wmlp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(wmlp);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        prefs = NoshListDatabaseHelper.getPreferences(this);
        setContentView(LayoutIds.displayGroups);

        setupGroupButtons();
        setupLabels();

        // Runs after setContentView and before any layout pass, so it reads the width declared in
        // the layout params rather than a measured width. Any failure, such as a missing child,
        // leaves 0.
        try {
            v = (ViewGroup) findViewById(android.R.id.content);
            vg = (ViewGroup) v.getChildAt(0);
            containerWidth = vg.getLayoutParams().width;

        } catch (Exception e) {
            containerWidth = 0;
        }

    }

}
