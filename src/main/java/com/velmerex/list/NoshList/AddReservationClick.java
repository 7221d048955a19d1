/*
 * Handles the add-reservation button of ReservationPartiesList. On a non-tablet with a "us" or
 * "usa" plan, it first enforces a monthly party cap. For Pro accounts it then compares the clicked
 * date's booked groups and people with per-weekday limits from BusinessHoursRepository, and ends
 * by opening AddPartyPrimary with request code 14. A non-empty rule message is shown first and
 * confirmed through SchedulingRulesConfirm; without one, a date outside business hours is
 * confirmed through BusinessHoursConfirm. When the cap is reached, an upgrade dialog with
 * UpgradeLinkClick and AccountLinkClick buttons replaces all of this.
 */
package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.BusinessHoursRepository;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

class AddReservationClick implements View.OnClickListener {

    /**
     * This is the owning screen: its prefs, flags, clickedDate and helpers feed every check, and
     * the confirm listeners reach it through this field.
     */
    final ReservationPartiesList list;

    AddReservationClick(ReservationPartiesList partiesList) {
        list = partiesList;
    }

    @Override
    public void onClick(View v) {
        NoshUtils.disableViewBriefly(v);
        // A missing plan name defaults to "us", so the cap check applies. Stripping the word plan
        // in three casings turns "US Plan" into "US", which then matches case-insensitively.
        String thePlanName = list.prefs.getString("plan_name", "us");
        thePlanName = thePlanName
                .replace("plan", "")
                .replace("Plan", "")
                .replace("PLAN", "")
                .trim();
        // Stays true unless the cap check below runs and fails, so tablets and every other plan
        // always continue to the reservation flow.
        boolean usLowerPlans = true;
        int usPlanPartiesMax = 0;
        // The "us" plans may only add a limited number of parties per month
        if (!list.isTablet && (thePlanName.equalsIgnoreCase("us") || thePlanName.equalsIgnoreCase("usa"))) {
            int totalPartiesOfCurrentMonth = list.prefs.getInt("totalPartiesOfCurrentMonth", 0);
            usPlanPartiesMax = list.prefs.getInt("maxPartiesCanAddInMonth", 100);
            // With the defaults, 0 parties against a maximum of 100 passes. 100 counted against
            // 100 fails, because the comparison is strict, and that leads to the upgrade dialog.
            if(totalPartiesOfCurrentMonth < usPlanPartiesMax) {
                usLowerPlans = true;
            } else {
                usLowerPlans = false;
            }
        }
        if(usLowerPlans) {
            String alertMessage = "";

            // if reservations exceed the number for the day according to the scheduler reservation rules, show an alert for confirmation.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // If parsing below throws, cal keeps the current time, so the date used later becomes
            // now and no rule message is built.
            GregorianCalendar cal = new GregorianCalendar();
            try {
                cal.setTime(sdf.parse(list.clickedDate.toUpperCase()));
                Calendar today = cal;
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so todayIs runs from 0 for
                // Sunday to 6 for Saturday, and that index is what the repository lookups take.
                int todayIs = today.get(Calendar.DAY_OF_WEEK) - 1;
                if (list.isPro){
                    // Check groups rule
                    BusinessHoursRepository repository = new BusinessHoursRepository(list.appContext);
                    int totalGroupsDay = repository.getMgd(todayIs);
                    int totalPeopleDay = repository.getMpd(todayIs);
                    // A limit of -1 or lower switches that rule off. The groups rule is checked
                    // first; the people rule is checked on its own only when no groups limit is
                    // set.
                    if (totalGroupsDay > -1) {
                        HashMap dailyDataV2 = list.dialogHelper.getDayCounts(list.clickedDate);
                        // Example: a limit of 10 groups with 10 already booked gives 10 >= 10, so
                        // the groups message is added.
                        if (((Integer) dailyDataV2.get("groups")).intValue() >= totalGroupsDay) {
                            String rawMessageText = "";
                            int currentGroupsDay = Integer.parseInt(dailyDataV2.get("groups").toString());
                            rawMessageText = NoshUtils.getSchedulingRuleMessage(list, "groupsday", currentGroupsDay, totalGroupsDay);
                            alertMessage += rawMessageText;
                            // The people limit is reported here only as an addition to a groups
                            // message, that is, when the groups limit was also reached.
                            if (totalPeopleDay > -1 && ((Integer) dailyDataV2.get("people")).intValue() >= totalPeopleDay) {
                                String areOverMessage = NoshUtils.getTranslation("multiple_rules", list);
                                if (areOverMessage.isEmpty()) {
                                    areOverMessage = "You would also be over the limit for:";
                                }
                                alertMessage += " " + areOverMessage + " people per day";
                            }
                        }
                        // Check people rule
                    } else if (totalPeopleDay > -1) {
                        HashMap dailyDataV2 = list.dialogHelper.getDayCounts(list.clickedDate);
                        if (((Integer) dailyDataV2.get("people")).intValue() >= totalPeopleDay) {
                            String rawMessageText = NoshUtils.getTranslation("max_people_day", list);
                            if (rawMessageText.isEmpty()) {
                                // This fallback is used when no translation exists. Both
                                // placeholders are filled below, for example with 40 booked people
                                // and a limit of 40.
                                rawMessageText = "People: You already have [total_daily_people] scheduled for today. \nDo you want to schedule this over your daily limit of [max_people_day]?";
                            }
                            rawMessageText = rawMessageText
                                    .replace("[total_daily_people]", dailyDataV2.get("people").toString())
                                    .replace("[max_people_day]", String.valueOf(totalPeopleDay));
                            alertMessage += rawMessageText;
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // This is the parsed clicked date at midnight, or the current time if parsing failed.
            // The availability checks and SchedulingRulesConfirm receive it.
            Date date = cal.getTime();
            Intent intent = new Intent(list.appContext, AddPartyPrimary.class);
            // This extra is added only for tablet or Pro; other users open the same screen without
            // it.
            if (list.isTablet || list.isPro) {
                intent.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
            }
            SharedPreferences.Editor prefEditor3 = list.prefs.edit();
            prefEditor3.putString("waitTimeEtaString", "eta");
            prefEditor3.apply();
            // The raw clicked date string goes along unchanged, so AddPartyPrimary receives the
            // same value that was parsed above.
            intent.putExtra("ReservationDate", list.clickedDate);

            // The calendar reload is skipped only for the "Except10InchTablet" device type.
            if (!list.deviceType.equalsIgnoreCase("Except10InchTablet")) {
                list.reloadCalendar();
            }
            // A rule warning takes precedence. When one exists, the business-hours check is
            // deferred to SchedulingRulesConfirm after the user says yes.
            if (alertMessage.isEmpty()) {
                if(list.isDateAvailable(date, "daily")){
                    // Request code 14 is also used by BusinessHoursConfirm, SchedulingRulesConfirm
                    // and OutsideHoursRetryConfirm, so every path returns the same result to the
                    // list.
                    list.startActivityForResult(intent, 14);
                } else {
                    new AlertDialog.Builder(list.appContext)
                            .setTitle(NoshUtils.getTranslation("auto_adding_reservation", list))
                            .setMessage( NoshUtils.getTranslation("outside_business_hours", list) )
                            .setPositiveButton(
                                    NoshUtils.getTranslation("toggle_yes", list),
                                    new BusinessHoursConfirm(this, intent)
                            ).setNegativeButton(
                            NoshUtils.getTranslation("toggle_no", list),
                            null
                    ).show();

                }
            } else {

                new AlertDialog.Builder(list.appContext)
                        .setTitle(NoshUtils.getTranslation("scheduling_rules", list))
                        .setMessage( alertMessage )
                        .setPositiveButton(
                                NoshUtils.getTranslation("toggle_yes", list),
                                new SchedulingRulesConfirm(this, intent, date)
                        ).setNegativeButton(
                        NoshUtils.getTranslation("toggle_no", list),
                        null
                ).show();

            }
            // Returning here keeps the upgrade dialog below for the capped case only.
            return;
        }
        final Dialog dialog = new Dialog( list);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.upgradeDialog);
        TextView description = (TextView) dialog.findViewById( ResourceIds.description );
        // This point is reached only after the cap check failed, so usPlanPartiesMax holds the
        // stored monthly maximum (default 100), not the actual count.
        String descriptionText = "You have served " + usPlanPartiesMax +
                " parties this month. Upgrade to premium for unlimited parties, as well many more features.";
        description.setText(descriptionText);
        Button upgradeButton = (Button) dialog.findViewById(ResourceIds.upgradeButton);
        Button accountButton = (Button) dialog.findViewById(ResourceIds.accountButton);
        upgradeButton.setOnClickListener(new UpgradeLinkClick(this, dialog));
        accountButton.setOnClickListener(new AccountLinkClick(this, dialog));
        dialog.show();
    }
}
