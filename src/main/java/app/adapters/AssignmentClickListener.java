/*
 * Handles a tap on a party's assignment control. It either lets the user pick a table for that
 * party on a wheel or, when resource management applies, hands off to the adapter's resource
 * selector. In table mode the tables come from the "tablenumbers" preference, parsed as a JSON
 * array, turned into wheel options and shown in a ListPopup. Its confirm button gets an
 * AssignmentConfirmListener that writes the choice back to the party, its cancel text gets a
 * PickerCancelListener, and a PickerDismissListener releases the popup once it closes.
 */
package app.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.waitlist.ResourceRepository;
import app.waitlist.WaitlistEntry;
import app.waitlist2.ListPopup;

import analytics.AppLogger;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance is bound to one adapter and one party, and the confirm, cancel and dismiss
 * listeners reach both through it.
 */
class AssignmentClickListener implements View.OnClickListener {
    final PartyGroupListAdapter adapter;
    final WaitlistEntry party;

    AssignmentClickListener(PartyGroupListAdapter adapter, WaitlistEntry party) {
        this.adapter = adapter;
        this.party = party;
    }

    public void onClick(View anchor) {
        try {
            ResourceRepository repository = new ResourceRepository(adapter.context);

            // The wheel is used unless the adapter is both pro and has resource management
            // enabled; only that combination takes the else branch.
            if (!adapter.isPro || !adapter.resourceManagementEnabled) {
                if (!NoshUtils.hasTableNumbers(adapter.context)) {
                    return;
                }

                int minWidth = 250;
                int tableCount = 0;

                String tableNumbers = adapter.preferences.getString("tablenumbers", "").trim();
                // When table numbers are mandatory, the list offers only real tables, so the party
                // cannot be left unassigned.
                boolean mandatory = adapter.preferences.getBoolean("isTableNumberMandatory", false);

                if (tableNumbers.length() > 0) {
                    JSONArray tableArray = null;
                    // If the JSON cannot be parsed, tableArray stays null and options keeps these
                    // three empty slots.
                    String[] options = new String[3];

                    try {
                        tableArray = new JSONArray(tableNumbers);

                        if (mandatory) {
                            options = new String[tableArray.length()];
                        } else {
                            options = new String[tableArray.length() + 1];
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (tableArray != null) {
                        try {
                            // Without a mandatory table number, the first option stands for no selection
                            while (tableCount <= tableArray.length()) {
                                // The loop makes length+1 passes to fill the extra leading slot.
                                // With tables ["4","7"], a non-mandatory list becomes [no
                                // selection, "4", "7"]; a mandatory one becomes ["4","7"], and its
                                // last pass writes nothing.
                                if (mandatory) {
                                    if (tableCount != tableArray.length()) {
                                        options[tableCount] = tableArray.getString(tableCount);
                                    }
                                } else if (tableCount == 0) {
                                    options[tableCount] = adapter.context.getResources().getString(StringIds.no_selection);
                                } else {
                                    options[tableCount] = tableArray.getString(tableCount - 1);
                                }

                                tableCount++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            StringWriter errors = new StringWriter();

                            e.printStackTrace(new PrintWriter(errors));

                            AppLogger.log(adapter.context, "JSONException", "Details:- [ " + errors + " ]");
                        } catch (Exception e) {
                            e.printStackTrace();
                            StringWriter errors = new StringWriter();

                            e.printStackTrace(new PrintWriter(errors));

                            AppLogger.log(adapter.context, "Exception", "Details:- [ " + errors + " ]");
                        }
                    }

                    // In the non-mandatory case this is the no-selection label, which the confirm
                    // listener turns back into an empty table.
                    String defaultOption = options[0];

                    String header = "";

                    // The label preference is compared case-insensitively, and a value matching
                    // none of the four choices leaves the header empty.
                    if (adapter.preferences.getString("label_assignment", "Assignments").equalsIgnoreCase("Assignments")) {
                        header = NoshUtils.getTranslation("waitlist_header_assign", adapter.context);
                    } else if (adapter.preferences.getString("label_assignment", "Assignments").equalsIgnoreCase("Tables")) {
                        header = NoshUtils.getTranslation("tables_option", adapter.context);
                    } else if (adapter.preferences.getString("label_assignment", "Assignments").equalsIgnoreCase("Staff")) {
                        header = NoshUtils.getTranslation("staff_option", adapter.context);
                    } else if (adapter.preferences.getString("label_assignment", "Assignments").equalsIgnoreCase("custom")) {
                        header = adapter.preferences.getString("label_custom_assignment", "Assignments");
                    }

                    ListPopup popup = ListPopup.create(adapter.context, LayoutIds.wheel_modal, 0, "");
                    popup.configure(header, minWidth, 0, false);

                    TextView cancel = (TextView)popup.contentView.findViewById(ResourceIds.cancel_text);

                    if (cancel != null) {
                        cancel.setVisibility(View.VISIBLE);
                        cancel.setText(NoshUtils.getTranslation("action_cancel", adapter.context));
                    }

                    WheelView wheelView = (WheelView)popup.contentView.findViewById(ResourceIds.wheel_view);
                    Button confirm = (Button)popup.contentView.findViewById(ResourceIds.confirm_button);
                    String currentTable = options[0];

                    if (party.getTable() != null && party.getTable().length() > 0) {
                        currentTable = party.getTable();
                    }

                    wheelView.setViewAdapter(adapter.new SortItemAdapter(adapter.context, options, currentTable));

                    if (currentTable == null || currentTable.length() <= 0) {
                        wheelView.setCurrentItem(0);
                    } else {
                        // If the party's table is not among the options, nothing is selected here
                        // and the wheel keeps its own starting item.
                        for (int cloud = 0; cloud < options.length; cloud++) {
                            if (currentTable.equals(options[cloud])) {
                                wheelView.setCurrentItem(cloud);
                                break;
                            }
                        }
                    }

                    // currentTable is passed as the table shown on opening, so the confirm
                    // listener can tell a cleared choice from an unchanged one.
                    confirm.setOnClickListener(new AssignmentConfirmListener(this, options, wheelView, mandatory, defaultOption, currentTable, popup));
                    popup.show(anchor);
                    popup.setOnDismissListener(new PickerDismissListener(this, popup));

                    if (cancel != null) {
                        cancel.setVisibility(View.VISIBLE);
                        cancel.setOnClickListener(new PickerCancelListener(this, popup));
                    }
                }
            } else {
                // The argument is an SQL ordering clause. The list is fetched only to see whether
                // any resource exists, and with none the tap does nothing.
                if (repository.listResources("STATUSVALUE ASC, RESOURCE.NAME*1 COLLATE NOCASE ASC, ADDEDDATE ASC").size() <= 0) {
                    return;
                }

                adapter.openResourceSelector(anchor, party);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
