/*
 * Shows a yes/no confirmation before notifying a waiting party, choosing the message from a
 * class-name string that describes the tapped notification icon. Text and call notifications are
 * first checked against the SMS bundle and prepaid balance. Either check may end the click with a
 * plan or balance message instead. Confirming runs ConfirmClickListener, which has the adapter
 * send the notification. Without a network connection, only an alert is shown.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.waitlist.WaitlistEntry;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.util.NoshUtils;

class NotifyClickListener implements View.OnClickListener {
    final PartyGroupListAdapter adapter;
    /**
     * Matched by substring with contains, so the order of the checks below decides which icon
     * state wins when several appear.
     */
    final String classNames;
    final WaitlistEntry party;

    NotifyClickListener(PartyGroupListAdapter adapter, String classNames, WaitlistEntry party) {
        this.adapter = adapter;
        this.classNames = classNames;
        this.party = party;
    }

    public void onClick(View view) {
        if (NoshUtils.isNetworkConnected(adapter.context)) {
            try {
                String confirmationMessage = "";
                String title = "";

                if (classNames.contains("enabled-text") || classNames.contains("orange-text") || classNames.contains("orange-call")) {
                    String send_text = NoshUtils.getTranslation("confirmation_send_text", adapter.context);

                    // Accounts on the free_sms bundle type skip the credit check entirely.
                    if (!adapter.preferences.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "").equalsIgnoreCase("free_sms")) {
                        int totalFreeSms = adapter.preferences.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
                        int totalUsed = adapter.preferences.getInt("TOTAL_USED_BUNDLE_SMS", 0);
                        float prepaidBalance = adapter.preferences.getFloat("prepaid_balance", 0.0f);

                        // Missing counters default to 0, so 0 used of 0 free counts as exhausted.
                        // For example, 100 of 100 used with a balance of 0 blocks the send.
                        if (totalUsed >= totalFreeSms && prepaidBalance <= 0) {
                            String plan_name = adapter.preferences.getString("plan_name", "US");
                            String current_payment_method = adapter.preferences.getString("current_payment_method", "none");
                            boolean isPremium = adapter.preferences.getBoolean("isPremium", false);

                            // Non-premium US or Canada plans get the free-plan message. Other
                            // plans are stopped with the low-balance warning unless the payment
                            // method is "other", which lets the send go on.
                            if ((plan_name.equalsIgnoreCase("us") || plan_name.equalsIgnoreCase("usa")
                                || plan_name.equalsIgnoreCase("us plan") || plan_name.equalsIgnoreCase("usa plan")
                                || plan_name.equalsIgnoreCase("canada")) && !isPremium) {
                                NoshUtils.showMessage("Your Free plan includes access to core waitlist features. It does not include notifications.", adapter.context);
                                return;
                            } else if (!current_payment_method.equalsIgnoreCase("other")) {
                                String Lowbalance_warning = NoshUtils.getTranslation("low_balance_warning", adapter.context);
                                NoshUtils.showMessage(Lowbalance_warning, adapter.context);
                                return;
                            }
                        }
                    }

                    if (classNames.contains("enabled-text") || classNames.contains("orange-text")) {
                        confirmationMessage = NoshUtils.getTranslation("confirmation_send_text", adapter.context);
                    } else {
                        confirmationMessage = send_text;
                    }
                    // This is checked after the text case, so a call class overrides any text
                    // message.
                    if (classNames.contains("orange-call")) {
                        confirmationMessage = NoshUtils.getTranslation("confirmation_call", adapter.context);
                    }
                } else if (classNames.contains("disabled-phonealert")) {
                    confirmationMessage = NoshUtils.getTranslation("no_phone_entered", adapter.context);
                } else if (classNames.contains("disabled-emailalert")) {
                    // The e-mail wording falls back to seconCallText, and then to "call".
                    String emailSecondCallText = adapter.preferences.getString("res_second_notifi_text_email",
                            adapter.preferences.getString("seconCallText", "call"));
                    String text = NoshUtils.getTranslation("second_notification_type_text", adapter.context);
                    String callLabel = NoshUtils.getTranslation("second_notification_type_call", adapter.context);
                    String temp;
                    String useSecondCall = adapter.preferences.getString("seconCallText", "call");
                    // Parties without an estimated arrival time use seconCallText; the others use
                    // the e-mail-specific setting.
                    if(party.getEstimatedArrivalTime() == null){
                        temp = useSecondCall;
                    }else{
                        temp = emailSecondCallText;
                    }
                    // "call" in any letter case selects the call label for the [label]
                    // placeholder; anything else keeps the text label.
                    if (temp.equalsIgnoreCase("call")) {
                        text = callLabel;
                    }
                    confirmationMessage = NoshUtils.getTranslation("no_email_entered", adapter.context).replace("[label]", text);
                } else if (classNames.contains("orange-email") || classNames.contains("enabled-email")) {
                    confirmationMessage = NoshUtils.getTranslation("confirmation_send_email", adapter.context);
                }

                // If no class above matched, confirmationMessage is still empty at this point.
                String smsNotification = party.getSmsNotification();

                // Reply handling applies only when the adapter is premium and the party has a
                // non-empty reply.
                if (adapter.premium && smsNotification != null && smsNotification.length() > 0) {
                    // A "need a few minutes" reply is marked read and saved, and the clicked view,
                    // cast to ImageView, stops its animation.
                    if (smsNotification.equals("need_a_few_minutes")) {
                        title = NoshUtils.getTranslation("coming_soon", adapter.context);
                        party.setNotificationRead(true);
                        adapter.updateWaitingParty(party);
                        ((ImageView) view).clearAnimation();
                    }
                    if (smsNotification.equals("decided_not_to_join")) {
                        confirmationMessage = NoshUtils.getTranslation("decided_not_to_join", adapter.context);
                    }
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.context);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(confirmationMessage);
                // The positive button, labelled "no", has no listener and only closes the dialog;
                // the negative button, labelled "yes", performs the notification.
                alertDialogBuilder.setPositiveButton(NoshUtils.getTranslation("toggle_no", adapter.context), null);
                alertDialogBuilder.setNegativeButton(NoshUtils.fromHtml(NoshUtils.getTranslation("toggle_yes", adapter.context)), new ConfirmClickListener(this));

                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager window = (WindowManager) adapter.context.getSystemService(Context.WINDOW_SERVICE);
                window.getDefaultDisplay().getMetrics(metrics);
                int displayHeight = metrics.heightPixels;
                int offset = 0;
                boolean hasOffset = false;

                // Push the dialog down when the activity window is noticeably shorter than the display
                WindowManager.LayoutParams params = ((MainScreenView) adapter.context).getWindow().getAttributes();
                // Only an explicit pixel height is positive. MATCH_PARENT and WRAP_CONTENT are
                // negative constants, so those windows get no offset.
                int windowHeight = params.height;
                if (windowHeight > 0) {
                    // For example, a 1920-pixel display with a 1600-pixel window gives an offset
                    // of 320, which passes the 50-pixel threshold.
                    offset = displayHeight - windowHeight;
                    hasOffset = offset > 50;
                }

                if (hasOffset) {
                    AlertDialog dialog = alertDialogBuilder.create();
                    // requestWindowFeature has to come before the dialog shows its content, so it
                    // sits between create and show.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                    // With TOP gravity, y counts from the top of the screen, so the example above
                    // places the dialog 350 pixels down.
                    lp.y = offset + 30;

                    dialog.show();
                } else {
                    alertDialogBuilder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", adapter.context),
                                NoshUtils.getTranslation("no_network_connection_message", adapter.context), adapter.context);
        }
    }
}
