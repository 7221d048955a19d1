package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.adapters.ItemSelectionDialog;
import app.adapters.ScheduleAdapter;
import app.resources.ResourceIds;
import waitlist.PreferencesHelper;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;

import com.velmerex.list.NoshList.util.TranslationUtils;

/**
 * This activity serves as the listener for schedule item clicks, item selection dialogs and party
 * popup actions. It also owns the sort popup state shown below.
 */
public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {
    Context context;
    SharedPreferences prefs;
    /**
     * selectedSection takes one of abc, time, size, status, section, notes or server.
     * secondarySortType is none, abc or time. sortOrder is asc or desc.
     */
    private String selectedSection,secondarySortType,sortOrder;
    private String rankField;

    private RelativeLayout abcPanel;
    private RelativeLayout sectionPanel;
    private LinearLayout layoutA;
    private LinearLayout layoutB;
    private LinearLayout layoutC;
    private RelativeLayout notesPanel;
    private RelativeLayout sizePanel;
    private ScrollView scrollF;
    private LinearLayout bottomLayout;
    private ImageView ascIconB;
    private TextView timeLabelOne;
    private RelativeLayout panelP;
    private LinearLayout layoutY;
    private RelativeLayout panelT;
    private RelativeLayout sizeOptionsPanel;
    private LinearLayout filterPanel;
    private ScrollView bottomScrollView;
    private ImageView ascIconD;
    private ImageView dividerIcon;
    private RelativeLayout platinumPanel;
    private RadioGroup notesGroup;
    private ImageView descIconD;
    private TextView abcLabelTwo;
    private RelativeLayout sortNameAscOption;
    private RelativeLayout panelU;
    private ImageView descIconE;
    private RadioGroup floorGroup;
    private TextView doneLabel;
    private RadioGroup gridGroup;
    private RelativeLayout panelV;
    private TextView doneLabelTwo;
    private RelativeLayout panelW;
    private ImageView openIcon;
    private RelativeLayout serverPanel;
    private ImageView ascIconF;
    private RadioGroup listGroup;
    private ImageView ascIconA;
    private ImageView descIconA;
    private RelativeLayout panelQ;
    private ImageView statusIcon;
    private RelativeLayout panelR;
    private RelativeLayout nameOption;
    private ImageView descIconF;
    private RadioGroup filterGroup;
    private ImageView ascIconC;
    private TextView timeLabelTwo;
    private RelativeLayout panelS;
    private RelativeLayout notesOption;
    private ImageView descIconC;
    private ImageView nameIcon;
    private TextView timeLabelThree;
    private RelativeLayout panelJ;
    private TextView sectionLabelTwo;
    private RelativeLayout panelK;
    private ImageView blankIcon;
    private LinearLayout fifthSectionLayout;
    private RadioGroup sortRadioGroup;
    private RelativeLayout panelL;
    private ImageView addIcon;
    private RelativeLayout panelM;
    private RadioGroup sizeGroup;
    private RelativeLayout panelN;
    private RelativeLayout panelO;
    private TextView abcLabel;
    private TextView notesLabel;
    private TextView sizeLabel;
    private TextView sectionLabel;
    private TextView serverLabel;
    private TextView statusLabel;
    private TextView timeLabel;
    private TextView doneView;
    private TextView backLabel;
    private TextView moreAbcLabel;
    private TextView moreNotesLabel;
    private TextView headerText;
    private TextView nameTextView;
    private TextView orderServerLabel;
    private TextView orderStatusLabel;
    private TextView moreTimeLabel;
    private TextView assignLabel;
    private TextView abcLabelOne;
    private TextView abcLabelThree;
    private TextView sizeLabelTwo;
    private ImageView abcCheck;
    private ImageView notesCheck;
    private ImageView sizeCheck;
    private ImageView sectionCheck;
    private ImageView serverCheck;
    private ImageView statusCheck;
    private ImageView sortIconTop;
    private RadioButton ascAbcRadio;
    private RadioButton descAbcRadio;
    private RadioButton ascNotesRadio;
    private RadioButton descNotesRadio;
    private RadioButton ascSizeRadio;
    private RadioButton descSizeRadio;
    private RadioButton ascRadio;
    private RadioButton defaultRadio;
    private RadioButton ascServerRadio;
    private RadioButton descServerRadio;
    private RadioButton ascStatusRadio;
    private RadioButton descStatusRadio;
    private RadioButton ascTimeRadio;
    private RadioButton cancelRadio;

    /**
     * Binds the sort popup's views from listPopup.contentView and restores the saved sort
     * selection into checks, radios and icons. It then attaches listeners. Calling it again
     * rebinds every field to the given popup.
     */
    final void initSortScreen(ListPopup listPopup){
        nameOption=(RelativeLayout) listPopup.contentView.findViewById(ResourceIds.nameOption);
        notesOption = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.notesOption);
        abcPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.abcPanel);
        notesPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.notesPanel);
        platinumPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.platinumPanel);
        if (prefs.getBoolean("is_platinum", false)) {
            platinumPanel.setVisibility(View.VISIBLE);
        } else {
            platinumPanel.setVisibility(View.GONE);
        }

        sizePanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sizePanel);
        sectionPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sectionPanel);
        sizeOptionsPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sizeOptionsPanel);

        abcLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabel);
        notesLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.notesLabel);
        sizeLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.sizeLabel);
        sectionLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.sectionLabel);
        serverLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.serverLabel);
        statusLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.statusLabel);
        timeLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabel);
        doneView = (TextView) listPopup.contentView.findViewById(ResourceIds.doneView);

        backLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.backLabel);
        moreAbcLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.moreAbcLabel);
        moreNotesLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.moreNotesLabel);
        headerText = (TextView) listPopup.contentView.findViewById(ResourceIds.headerText);
        nameTextView = (TextView) listPopup.contentView.findViewById(ResourceIds.nameTextView);
        orderServerLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.orderServerLabel);
        orderStatusLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.orderStatusLabel);
        moreTimeLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.moreTimeLabel);
        assignLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.assignLabel);


        layoutY = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutY);

        filterPanel = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.filterPanel);

        layoutA = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutA);
        layoutC = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutC);
        layoutB = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutB);

        bottomLayout = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.bottomLayout);
        fifthSectionLayout = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.fifthSectionLayout);
        bottomScrollView = (ScrollView) listPopup.contentView.findViewById(ResourceIds.bottomScrollView);
        scrollF = (ScrollView) listPopup.contentView.findViewById(ResourceIds.scrollF);

        abcCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.abcCheck);
        notesCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.notesCheck);
        sizeCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.sizeCheck);
        sectionCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.sectionCheck);
        serverCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.serverCheck);
        statusCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.statusCheck);
        sortIconTop = (ImageView) listPopup.contentView.findViewById(ResourceIds.sortIconTop);

        ascAbcRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascAbcRadio);
        descAbcRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descAbcRadio);


        ascNotesRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascNotesRadio);
        descNotesRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descNotesRadio);

        ascSizeRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascSizeRadio);
        descSizeRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descSizeRadio);

        ascRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascRadio);
        defaultRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.defaultRadio);

        ascServerRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascServerRadio);
        descServerRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descServerRadio);

        ascStatusRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascStatusRadio);
        descStatusRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descStatusRadio);

        ascTimeRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascTimeRadio);
        cancelRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.cancelRadio);

        doneLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.doneLabel);
        doneLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.doneLabelTwo);

        sortNameAscOption = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sortNameAscOption);
        ascIconA = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconA);
        serverPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.serverPanel);
        descIconA = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconA);
        panelV = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelV);
        panelW = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelW);

        panelJ = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelJ);
        panelK = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelK);
        ascIconB = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconB);
        statusIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.statusIcon);

        ascIconC = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconC);
        descIconC = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconC);
        panelL = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelL);
        panelM = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelM);
        panelN = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelN);
        panelO = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelO);
        panelP = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelP);
        panelQ = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelQ);
        panelR = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelR);
        panelS = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelS);

        ascIconD = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconD);
        descIconD = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconD);
        descIconE = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconE);
        openIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.openIcon);

        nameIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.nameIcon);
        blankIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.blankIcon);
        addIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.addIcon);
        dividerIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.dividerIcon);

        panelT = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelT);
        panelU = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelU);

        ascIconF = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconF);
        descIconF = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconF);

        sortRadioGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.sortRadioGroup);
        notesGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.notesGroup);
        sizeGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.sizeGroup);
        filterGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.filterGroup);
        floorGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.floorGroup);
        gridGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.gridGroup);
        listGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.listGroup);

        abcLabelOne = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabelOne);
        timeLabelOne = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabelOne);
        abcLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabelTwo);
        timeLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabelTwo);
        abcLabelThree = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabelThree);
        timeLabelThree = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabelThree);
        sizeLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.sizeLabelTwo);
        sectionLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.sectionLabelTwo);
        LinearLayout col2Part = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.col2Part);

        // Fixed width of 325dp, converted to pixels
        RelativeLayout.LayoutParams layoutManageParams = (RelativeLayout.LayoutParams) col2Part.getLayoutParams();
        // The context field must be set before this call, because the density is read through it.
        float scaleFactor = this.context.getResources().getDisplayMetrics().density;
        // The +0.5f rounds to the nearest pixel before the int cast truncates. At density 2.0 this
        // gives 650.5, which becomes 650 px. At density 1.5 it gives 488.0, which becomes 488 px.
        // At density 1.33 it gives 432.75, which becomes 432 px.
        layoutManageParams.width = (int) (325 * scaleFactor + 0.5f);
        col2Part.setLayoutParams(layoutManageParams);

        selectedSection = "abc";
        secondarySortType = "none";

        sortOrder = "asc";
        // The reloaded preferences replace the field before any sort keys are read, so every read
        // after this point uses this instance.
        prefs = PreferencesHelper.getPreferences(context);
        // Only "desc" in any letter case gives a descending order. A missing key or any other
        // value stays ascending.
        String sortType = prefs.getString("new_sorting_type", "asc");
        if (sortType.equalsIgnoreCase("desc")) {
            sortOrder = "desc";
        }
        // rankField is compared below against "groups", "people", "open" and "lasttime". Any other
        // value, including the default "name", selects the fallback icons.
        rankField = prefs.getString("new_rank_by", "name");

        int selectedSortBy = prefs.getInt("selected_sort_type", 0);
        if (selectedSortBy == 0) {
            selectedSection = "abc";
        } else if (selectedSortBy == 1) {
            selectedSection = "time";
        } else if (selectedSortBy == 2) {
            selectedSection = "size";
            secondarySortType = "abc";
        } else if (selectedSortBy == 3) {
            selectedSection = "size";
            secondarySortType = "time";
        } else if (selectedSortBy == 4) {
            selectedSection = "status";
            secondarySortType = "abc";
        } else if (selectedSortBy == 5) {
            selectedSection = "status";
            secondarySortType = "time";
        } else if (selectedSortBy == 6) {
            selectedSection = "section";
            secondarySortType = "abc";
        } else if (selectedSortBy == 7) {
            selectedSection = "section";
            secondarySortType = "time";
        } else if (selectedSortBy == 8) {
            selectedSection = "notes";
        } else if (selectedSortBy == 9) {
            selectedSection = "server";
            secondarySortType = "abc";
        } else if (selectedSortBy == 10) {
            selectedSection = "server";
            secondarySortType = "time";
        }


        TextView sortByTitle = (TextView) listPopup.contentView.findViewById(ResourceIds.sortByTitle);
        if (sortByTitle != null) {
            sortByTitle.setText(TranslationUtils.getTranslation("resource_grid_sortby", context));
        }
        if (abcLabel != null) {
            abcLabel.setText(TranslationUtils.getTranslation("sort_abc", context));
        }

        if (serverLabel != null) {
            String translation = TranslationUtils.getTranslation("lbl_server", context);
            // An empty translation falls back to the fixed text "Server". The other labels above
            // are set to the translation even when it is empty.
            if (translation.isEmpty()) {
                translation = "Server";
            }
            serverLabel.setText(translation);
        }

        if (notesLabel != null) {
            notesLabel.setText(TranslationUtils.getTranslation("sort_notes", context));
        }
        if (sizeLabel != null) {
            sizeLabel.setText(TranslationUtils.getTranslation("waitlist_header_size", context));
        }
        if (sectionLabel != null) {
            sectionLabel.setText(TranslationUtils.getTranslation("edit_layout_section", context));
        }
        if (statusLabel != null) {
            statusLabel.setText(TranslationUtils.getTranslation("waitlist_header_status", context));
        }
        if (timeLabel != null) {
            timeLabel.setText(TranslationUtils.getTranslation("sort_time", context));
        }

        // The prefix is added even when the translation is empty, which leaves just "<< ".
        String backLabelText = "<< " + TranslationUtils.getTranslation("action_back", context);
        if (backLabel != null) {
            backLabel.setText(backLabelText);
        }

        // These labels are overwritten only when the translation is non-empty; otherwise the
        // layout's own text remains. The translation is looked up twice, once for the check and
        // once for the text.
        if (moreAbcLabel != null && !TranslationUtils.getTranslation("more_sort_abc", context).isEmpty()) {
            moreAbcLabel.setText(TranslationUtils.getTranslation("more_sort_abc", context));
        }
        if (moreNotesLabel != null && !TranslationUtils.getTranslation("more_sort_notes", context).isEmpty()) {
            moreNotesLabel.setText(TranslationUtils.getTranslation("more_sort_notes", context));
        }
        if (headerText != null && !TranslationUtils.getTranslation("order_size_by", context).isEmpty()) {
            headerText.setText(TranslationUtils.getTranslation("order_size_by", context));
        }
        if (nameTextView != null && !TranslationUtils.getTranslation("order_section_by", context).isEmpty()) {
            nameTextView.setText(TranslationUtils.getTranslation("order_section_by", context));
        }
        if (orderStatusLabel != null && !TranslationUtils.getTranslation("order_status_by", context).isEmpty()) {
            orderStatusLabel.setText(TranslationUtils.getTranslation("order_status_by", context));
        }
        if (moreTimeLabel != null && !TranslationUtils.getTranslation("more_sort_time", context).isEmpty()) {
            moreTimeLabel.setText(TranslationUtils.getTranslation("more_sort_time", context));
        }
        if (assignLabel != null && !TranslationUtils.getTranslation("rank_by", context).isEmpty()) {
            assignLabel.setText(TranslationUtils.getTranslation("rank_by", context));
        }

        // These blocks only turn a check on and never hide one. Because selectedSection holds a
        // single value, at most one check is shown.
        if (selectedSection.equalsIgnoreCase("abc") && abcCheck != null) {
            abcCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("notes") && notesCheck != null) {
            notesCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("size") && sizeCheck != null) {
            sizeCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("section") && sectionCheck != null) {
            sectionCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("server") && serverCheck != null) {
            serverCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("status") && statusCheck != null) {
            statusCheck.setVisibility(View.VISIBLE);
        }

        // The time row uses sortIconTop as its check mark.
        if (selectedSection.equalsIgnoreCase("time") && sortIconTop != null) {
            sortIconTop.setVisibility(View.VISIBLE);
        }



        int size_filter = prefs.getInt("selected_size_type", 1);

        // Only a saved value of 2 shows the size options. The default is 1, and every other value
        // hides them. notesOption is changed inside the sizeOptionsPanel null check, so if that
        // panel is missing, notesOption keeps its layout visibility.
        if (size_filter == 2) {
            if (sizeOptionsPanel != null) {
                sizeOptionsPanel.setVisibility(View.VISIBLE);
                notesOption.setVisibility(View.VISIBLE);
            }
        } else {
            if (sizeOptionsPanel != null) {
                sizeOptionsPanel.setVisibility(View.GONE);
                notesOption.setVisibility(View.GONE);
            }
        }

        // Unlike the labels above, these six labels have no null check, so each must exist in the
        // popup content view.
        abcLabelOne.setText(TranslationUtils.getTranslation("sort_abc", context));
        timeLabelOne.setText(TranslationUtils.getTranslation("sort_time", context));

        abcLabelTwo.setText(TranslationUtils.getTranslation("sort_abc", context));
        timeLabelTwo.setText(TranslationUtils.getTranslation("sort_time", context));

        abcLabelThree.setText(TranslationUtils.getTranslation("sort_abc", context));
        timeLabelThree.setText(TranslationUtils.getTranslation("sort_time", context));

        if (ascAbcRadio != null) {
            ascAbcRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_ascending", context));
        }

        if (descAbcRadio != null) {
            descAbcRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_descending", context));
        }

        // The saved order applies only to the group of the selected section. Every other group
        // falls back to its ascending radio, so each group starts with one button checked.
        if (selectedSection.equalsIgnoreCase("abc") && sortOrder.equalsIgnoreCase("desc")) {
            if (descAbcRadio != null) {
                descAbcRadio.setChecked(true);
            }
        } else {
            if (ascAbcRadio != null) {
                ascAbcRadio.setChecked(true);
            }
        }


        if (ascNotesRadio != null) {
            ascNotesRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (descNotesRadio != null) {
            descNotesRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("notes") && sortOrder.equalsIgnoreCase("desc")) {
            if (descNotesRadio != null) {
                descNotesRadio.setChecked(true);
            }
        } else {
            if (ascNotesRadio != null) {
                ascNotesRadio.setChecked(true);
            }
        }

        if (ascSizeRadio != null) {
            ascSizeRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (descSizeRadio != null) {
            descSizeRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_descending", context));
        }
        if (selectedSection.equalsIgnoreCase("size") && sortOrder.equalsIgnoreCase("desc")) {
            if (descSizeRadio != null) {
                descSizeRadio.setChecked(true);
            }
        } else {
            if (ascSizeRadio != null) {
                ascSizeRadio.setChecked(true);
            }
        }

        //Section
        if (ascRadio != null) {
            ascRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (defaultRadio != null) {
            defaultRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("section") && sortOrder.equalsIgnoreCase("desc")) {
            if (defaultRadio != null) {
                defaultRadio.setChecked(true);
            }
        } else {
            if (ascRadio != null) {
                ascRadio.setChecked(true);
            }
        }


        // The server radios get no translated text here, so they keep the text from the layout.
        if (selectedSection.equalsIgnoreCase("server") && sortOrder.equalsIgnoreCase("desc")) {
            if (descServerRadio != null) {
                descServerRadio.setChecked(true);
            }
        } else {
            if (ascServerRadio != null) {
                ascServerRadio.setChecked(true);
            }
        }

        //Status
        if (ascStatusRadio != null) {
            ascStatusRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (descStatusRadio != null) {
            descStatusRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("status") && sortOrder.equalsIgnoreCase("desc")) {
            if (descStatusRadio != null) {
                descStatusRadio.setChecked(true);
            }
        } else {
            if (ascStatusRadio != null) {
                ascStatusRadio.setChecked(true);
            }
        }

        //Time
        if (ascTimeRadio != null) {
            ascTimeRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (cancelRadio != null) {
            cancelRadio.setText(TranslationUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("time") && sortOrder.equalsIgnoreCase("desc")) {
            if (cancelRadio != null) {
                cancelRadio.setChecked(true);
            }
        } else {
            if (ascTimeRadio != null) {
                ascTimeRadio.setChecked(true);
            }
        }

        //Done Labels
        if (doneLabel != null) {
            doneLabel.setText(TranslationUtils.getTranslation("action_done", context));
        }
        if (doneLabelTwo != null) {
            doneLabelTwo.setText(TranslationUtils.getTranslation("action_done", context));
        }

        // Exactly one of each ascending/descending icon pair is made visible. The descending icon
        // is chosen only when this section is selected with a time secondary sort, so abc and none
        // both show the ascending icon. None of these icons are null-checked.
        if (selectedSection.equalsIgnoreCase("size") && secondarySortType.equalsIgnoreCase("time")) {
            descIconA.setVisibility(View.VISIBLE);
        } else {
            ascIconA.setVisibility(View.VISIBLE);
        }

        // For the section rows, statusIcon is the time marker and ascIconB is the abc marker.
        if (selectedSection.equalsIgnoreCase("section") && secondarySortType.equalsIgnoreCase("time")) {
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            ascIconB.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("server") && secondarySortType.equalsIgnoreCase("time")) {
            descIconC.setVisibility(View.VISIBLE);
        } else {
            ascIconC.setVisibility(View.VISIBLE);
        }

        // This block ranks the section rows by rankField. "groups", "people" and "open" each light
        // their own icon. Every other value, including the default "name" and any case where
        // section is not the selected sort, falls through to ascIconD, so exactly one of the four
        // icons is turned on.
        if (selectedSection.equalsIgnoreCase("section") && rankField.equalsIgnoreCase("groups")) {
            descIconD.setVisibility(View.VISIBLE);
        } else {
            if (selectedSection.equalsIgnoreCase("section") && rankField.equalsIgnoreCase("people")) {
                descIconE.setVisibility(View.VISIBLE);
            } else if (selectedSection.equalsIgnoreCase("section") && rankField.equalsIgnoreCase("open")) {
                openIcon.setVisibility(View.VISIBLE);
            } else {
                ascIconD.setVisibility(View.VISIBLE);
            }
        }

        // The server rows accept "lasttime" where the section rows accept "open", so the same
        // rankField value can light different icons in the two blocks. Unmatched values show
        // nameIcon.
        if (selectedSection.equalsIgnoreCase("server") && rankField.equalsIgnoreCase("groups")) {
            blankIcon.setVisibility(View.VISIBLE);
        } else if (selectedSection.equalsIgnoreCase("server") && rankField.equalsIgnoreCase("people")) {
            addIcon.setVisibility(View.VISIBLE);
        } else if (selectedSection.equalsIgnoreCase("server") && rankField.equalsIgnoreCase("lasttime")) {
            dividerIcon.setVisibility(View.VISIBLE);
        } else {
            nameIcon.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("status") && secondarySortType.equalsIgnoreCase("time")) {
            descIconF.setVisibility(View.VISIBLE);
        } else {
            ascIconF.setVisibility(View.VISIBLE);
        }

        // Listeners are bound last, so any listeners attached there do not see the setChecked and
        // setVisibility calls above. Moving this call earlier could make the initial state fire
        // change handlers.
        bindListeners(listPopup);
    }


    /**
     * Persists the pinch-zoom level as the default zoom when a scale gesture ends.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true tells ScaleGestureDetector to keep tracking this gesture, so
            // onScaleEnd is reached. Returning false would drop the gesture before it ends.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is clamped to the range 0.5 to 2.5 only when the gesture ends. For example, 3.1
            // is stored as 2.5 and 0.3 is stored as 0.5. Only defaultZoom and the saved preference
            // receive the clamped value; zoomLayout is not set back to it here.
            float currentZoom = zoomLayout.getZoom();
            if (currentZoom < 0.5) currentZoom = 0.5f;
            if (currentZoom > 2.5) currentZoom = 2.5f;
            defaultZoom = currentZoom;
            // The preference is written once per pinch gesture, not once per scale step. apply()
            // commits to memory at once and writes to disk in the background.
            prefs.edit().putFloat("default_zoom_level", defaultZoom).apply();
        }
    }
}
