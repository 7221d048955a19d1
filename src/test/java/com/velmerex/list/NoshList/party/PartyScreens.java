package com.velmerex.list.NoshList.party;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.velmerex.list.NoshList.AddPartyPicker;
import com.velmerex.list.NoshList.AddPartyPrimary;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.MainScreenViewTest;
import com.velmerex.list.NoshList.PartyDetailsFinal;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import app.waitlist.PartyDatabase;
import app.waitlist.WaitlistEntry;
import support.MainScreenStart;

/** The add party screens as a user goes through them from the main screen, and what they leave behind. */
final class PartyScreens {
    private PartyScreens() {
    }

    /** Lets the looper's clock move on (the screens ignore a second tap within a few seconds). */
    static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The main screen's add button, then name, phone and size typed into AddPartyPrimary. */
    static AddPartyPrimary openAdd(MainScreenView main, String name, String phone, String size) {
        main.findViewById(R.id.main_screen_add_button).performClick();
        AddPartyPrimary add = (AddPartyPrimary) MainScreenStart.next(main);
        ((EditText) add.findViewById(R.id.nameInput)).setText(name);
        ((EditText) add.findViewById(R.id.phoneInput)).setText(phone);
        ((EditText) add.findViewById(R.id.size_input)).setText(size);
        return add;
    }

    /** Submits AddPartyPrimary; returns the wait picker it opens. */
    static AddPartyPicker submit(AddPartyPrimary add) {
        pass(4);
        add.findViewById(R.id.submitButton).performClick();
        return (AddPartyPicker) MainScreenStart.next(add);
    }

    /** Adds a walk-in through the add party screens, quoted the wait at the wheel's index. */
    static void addParty(MainScreenView main, String name, String phone, String size, int waitIndex) {
        AddPartyPicker picker = submit(openAdd(main, name, phone, size));
        ((WheelView) picker.findViewById(R.id.waitTimeWheel)).setCurrentItem(waitIndex);
        pass(3);
        picker.findViewById(R.id.submitLabel).performClick();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The parties the app holds under that name, oldest first. */
    static List<WaitlistEntry> stored(Activity context, String name) {
        return new PartyDatabase(context).getActivePartyList("NAME = '" + name + "'", "P_PK", "");
    }

    /** From the program's start to the detail screen of the party the stand-in holds under that name. */
    static PartyDetailsFinal openDetail(String name) {
        return openDetail(MainScreenStart.signIn(), name);
    }

    static PartyDetailsFinal openDetail(MainScreenView main, String name) {
        MainScreenViewTest.tapRow(main, name);
        return (PartyDetailsFinal) MainScreenStart.next(main);
    }

    /** Unfolds the main screen's history group. */
    static void openHistory(MainScreenView main) {
        ExpandableListView list = main.findViewById(R.id.main_screen_listview);
        MainScreenStart.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(3) > 0);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
        MainScreenStart.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** Answers the detail screen's question with its positive button. */
    static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }
}
