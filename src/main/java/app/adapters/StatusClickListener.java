/*
 * Handles a tap on a party row's status icon and picks an action from the row's group key and then
 * the entry's status. RemoteRequest rows and pending entries open the party request when online
 * and otherwise show an offline notice. Waiting entries swap the icon for a progress bar and run
 * RemoveTask a second later. Removed and seated entries open PartyDetailsFinal or ask about
 * returning the party to the waitlist, and declined entries ask about restoring the request. Each
 * confirmation goes to a listener built with this object, every dialog uses the same placement
 * rule, and exceptions are printed and dropped.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.waitlist.WaitlistEntry;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.PartyDetailsFinal;
import com.velmerex.list.NoshList.util.NoshUtils;

class StatusClickListener implements View.OnClickListener {

    /**
     * Package-visible final fields describing the tapped row, handed as this to each listener and
     * task created in onClick.
     */
    final PartyGroupListAdapter adapter;
    /**
     * Row index into adapter.groupIndex, used to read the row's group key.
     */
    final int position;
    final WaitlistEntry entry;
    final ImageView icon;
    final ProgressBar progressBar;

    StatusClickListener(PartyGroupListAdapter adapter, int position, WaitlistEntry entry,
                        ImageView icon, ProgressBar progressBar) {
        this.adapter = adapter;
        this.position = position;
        this.entry = entry;
        this.icon = icon;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View v) {
        try {

            // The group key is tested before any status, so a RemoteRequest row never reaches the
            // status branches; the key must be a String or the cast throws into the catch below.
            if (((String) adapter.groupIndex.getKeyAt(position)).equalsIgnoreCase("RemoteRequest")) {
                NoshUtils.disableViewBriefly(v);
                if (NoshUtils.isNetworkConnected(adapter.context)) {
                    // When online, the entry is converted to a request model and opened through
                    // the adapter along with the original entry.
                    adapter.openPartyRequest(NoshUtils.toRequestModel(entry), entry);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                    String title = NoshUtils.getTranslation("hey_title", adapter.context);
                    builder.setTitle(title);
                    String strRemoteRequestConfirmation = NoshUtils.getTranslation("adding_offline", adapter.context);
                    builder.setMessage(strRemoteRequestConfirmation);
                    // OK runs RemoveConfirmListener with this; cancel has no listener and only
                    // dismisses.
                    builder.setPositiveButton(NoshUtils.getLocalizedString("ok", adapter.context, "Ok"), new RemoveConfirmListener(this));
                    builder.setNegativeButton(NoshUtils.getTranslation("action_cancel", adapter.context), null);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) adapter.context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;
                    // Needs the adapter's context to be a MainScreenView; a window height of zero
                    // or below, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), leaves the dialog
                    // in its default centred position.
                    int contentHeight = ((MainScreenView) adapter.context).getWindow().getAttributes().height;
                    int yPos = 0;
                    boolean bShowTop = false;
                    // The dialog is pinned to the top only when the window is more than 50 pixels
                    // shorter than the screen, e.g. a 1920 screen and a 1400 window give yPos 520,
                    // so the dialog sits at y 550.
                    if (contentHeight > 0) {
                        yPos = screenHeight - contentHeight;
                        if (yPos > 50) {
                            bShowTop = true;
                        }
                    }
                    if (bShowTop) {
                        AlertDialog alert = builder.create();
                        // Done after create but before show, since a window feature must be
                        // requested before the dialog's content is set.
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Window dialog = alert.getWindow();
                        WindowManager.LayoutParams wlp = dialog.getAttributes();
                        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        yPos += 30;
                        wlp.y = yPos;
                        alert.show();
                    } else {
                        builder.show();
                    }
                }
            } else if (entry.getStatus().equals("waiting")) {
                // The icon is hidden and its background cleared at once so the progress bar stands
                // alone while the delayed task is pending.
                icon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                icon.setBackground(null);
                // new Handler() binds to the calling thread's Looper, which is the main thread
                // during a click, so RemoveTask runs there after 1000 ms.
                new Handler().postDelayed(new RemoveTask(this), 1000);

            } else if (entry.getStatus().equals("removed")) {
                // An estimated arrival time sends the entry to PartyDetailsFinal, started for a
                // result with request code 2 on the MainScreenView activity, instead of showing a
                // dialog.
                if (entry.getEstimatedArrivalTime() != null) {
                    final Intent intent = new Intent(adapter.context, PartyDetailsFinal.class);
                    intent.putExtra( "party", entry );
                    ((MainScreenView) adapter.context).startActivityForResult(intent, 2 );
                } else {
// Ask whether to return the party to the waitlist
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                    builder.setTitle("");
                    String strRemoveConfirmation = NoshUtils.getTranslation("return_to_waitlist", adapter.context);
                    builder.setMessage(strRemoveConfirmation);
                    String noTitle = NoshUtils.getTranslation("toggle_no", adapter.context);
                    // The no label sits on the positive button with no listener, so it only
                    // dismisses; yes is on the negative button and runs ClearConfirmListener.
                    builder.setPositiveButton(noTitle, null);
                    String yesTitle = NoshUtils.getTranslation("toggle_yes", adapter.context);
                    builder.setNegativeButton(yesTitle, new ClearConfirmListener(this));

                    // Same top-or-default placement as the offline dialog above.
                    int yPos = 0;
                    boolean bShowTop = false;
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) adapter.context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;
                    int contentHeight = ((MainScreenView) adapter.context).getWindow().getAttributes().height;
                    if (contentHeight > 0) {
                        yPos = screenHeight - contentHeight;
                        if (yPos > 50) {
                            bShowTop = true;
                        }
                    }
                    if (bShowTop) {
                        AlertDialog alert = builder.create();
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Window dialog = alert.getWindow();
                        WindowManager.LayoutParams wlp = dialog.getAttributes();
                        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        yPos += 30;
                        wlp.y = yPos;
                        alert.show();
                    } else {
                        builder.show();
                    }
                }
            } else if (entry.getStatus().equals("seated")) {
                // Same flow as "removed", but "yes" runs ClearConfirmListener2.
                if (entry.getEstimatedArrivalTime() != null) {
                    final Intent intent = new Intent(adapter.context, PartyDetailsFinal.class);
                    intent.putExtra( "party", entry );
                    ((MainScreenView) adapter.context).startActivityForResult(intent, 2 );
                } else {
                    // Ask whether to return the party to the waitlist
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                    builder.setTitle("");
                    String strRemoveConfirmation = NoshUtils.getTranslation("return_to_waitlist", adapter.context);
                    builder.setMessage(strRemoveConfirmation);
                    String noTitle = NoshUtils.getTranslation("toggle_no", adapter.context);
                    builder.setPositiveButton(noTitle, null);
                    String yesTitle = NoshUtils.getTranslation("toggle_yes", adapter.context);
                    builder.setNegativeButton(yesTitle, new ClearConfirmListener2(this));

                    // Same placement rule again; only the yes listener differs from the removed
                    // branch.
                    int yPos = 0;
                    boolean bShowTop = false;
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) adapter.context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;
                    int contentHeight = ((MainScreenView) adapter.context).getWindow().getAttributes().height;
                    if (contentHeight > 0) {
                        yPos = screenHeight - contentHeight;
                        if (yPos > 50) {
                            bShowTop = true;
                        }
                    }
                    if (bShowTop) {
                        AlertDialog alert = builder.create();
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Window dialog = alert.getWindow();
                        WindowManager.LayoutParams wlp = dialog.getAttributes();
                        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        yPos += 30;
                        wlp.y = yPos;
                        alert.show();
                    } else {
                        builder.show();
                    }
                }
            } else if (entry.getStatus().equalsIgnoreCase("declined")) {
                // Declined and pending match in any case, while waiting, removed and seated above
                // need an exact lowercase match.
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                builder.setTitle("");
                String strRemoveConfirmation = NoshUtils.getTranslation("remote_party_restore_request", adapter.context);
                builder.setMessage(strRemoveConfirmation);
                String noTitle = NoshUtils.getTranslation("toggle_no", adapter.context);
                builder.setPositiveButton(noTitle, null);
                String yesTitle = NoshUtils.getTranslation("toggle_yes", adapter.context);
                // Yes, on the negative button, runs MoveListener with this; no only dismisses.
                builder.setNegativeButton(yesTitle, new MoveListener(this));

                int yPos = 0;
                boolean bShowTop = false;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) adapter.context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int contentHeight = ((MainScreenView) adapter.context).getWindow().getAttributes().height;
                if (contentHeight > 0) {
                    yPos = screenHeight - contentHeight;
                    if (yPos > 50) {
                        bShowTop = true;
                    }
                }
                if (bShowTop) {
                    AlertDialog alert = builder.create();
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window dialog = alert.getWindow();
                    WindowManager.LayoutParams wlp = dialog.getAttributes();
                    wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    yPos += 30;
                    wlp.y = yPos;
                    alert.show();
                } else {
                    builder.show();
                }
            } else if (entry.getStatus().equalsIgnoreCase("pending")) {
                // Same online and offline flow as a RemoteRequest row, except that OK runs
                // RetryListener instead of RemoveConfirmListener.
                NoshUtils.disableViewBriefly(v);
                if (NoshUtils.isNetworkConnected(adapter.context)) {
                    adapter.openPartyRequest(NoshUtils.toRequestModel(entry), entry);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                    String title = NoshUtils.getTranslation("hey_title", adapter.context);
                    builder.setTitle(title);
                    String strRemoteRequestConfirmation = NoshUtils.getTranslation("adding_offline", adapter.context);
                    builder.setMessage(strRemoteRequestConfirmation);
                    builder.setNegativeButton(NoshUtils.getTranslation("action_cancel", adapter.context), null);
                    builder.setPositiveButton(NoshUtils.getLocalizedString("ok", adapter.context, "Ok"), new RetryListener(this));
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) adapter.context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;
                    int contentHeight = ((MainScreenView) adapter.context).getWindow().getAttributes().height;
                    int yPos = 0;
                    boolean bShowTop = false;
                    if (contentHeight > 0) {
                        yPos = screenHeight - contentHeight;
                        if (yPos > 50) {
                            bShowTop = true;
                        }
                    }
                    if (bShowTop) {
                        AlertDialog alert = builder.create();
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Window dialog = alert.getWindow();
                        WindowManager.LayoutParams wlp = dialog.getAttributes();
                        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        yPos += 30;
                        wlp.y = yPos;
                        alert.show();
                    } else {
                        builder.show();
                    }
                }
            }
        } catch (Exception ex) {
            // A failure in any branch, such as a context that is not a MainScreenView, is printed
            // here and the tap has no other effect; a status that matches no branch also does
            // nothing.
            ex.printStackTrace();
        }

    }
}
