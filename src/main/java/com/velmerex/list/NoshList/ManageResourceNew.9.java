package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.otaliastudios.zoom.ZoomLayout;
import com.velmerex.list.NoshList.util.NoshUtils;
import app.resources.ResourceIds;

import app.adapters.ItemSelectionDialog;
import app.adapters.ScheduleAdapter;
import java.util.List;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceItem;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

/**
 * Sort and filter screen. The chosen options are kept in the string fields sortOrder, sortField,
 * secondarySortType and selectedSection, and only take effect when a done label calls applySort.
 */
public class ManageResourceNew extends Activity implements
        ScheduleAdapter.OnItemClickListener,
        ScheduleAdapter.OnItemLongClickListener,
        ItemSelectionDialog.ItemSelectionListener,ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback{

    private LinearLayout layoutB, layoutC, layoutA, sortOptionsLayout;
    private RelativeLayout bottomPanel,abcPanel, notesPanel,platinumPanel,sectionPanel,sizePanel,nameOption,notesOption;

    // Sort options inside the sections
    private RelativeLayout firstAbcOption, firstTimeOption, secondAbcOption, secondTimeOption;
    private RelativeLayout thirdAbcOption, thirdTimeOption, fourthAbcOption, fourthTimeOption;
    private RelativeLayout firstNameSortOption, firstGroupsSortOption, firstPeopleSortOption, openSortOption;
    private RelativeLayout secondNameSortOption, secondGroupsSortOption, secondPeopleSortOption, lastTimeSortOption;
    private ImageView sizeCheck, abcCheck, notesCheck,serverCheck,sectionCheck,statusCheck,sortIconTop;
    private ImageView firstAbcCheck, firstTimeCheck, secondAbcCheck, secondTimeCheck;
    private ImageView thirdAbcCheck, thirdTimeCheck, fourthAbcCheck, fourthTimeCheck;
    private ImageView firstNameSortCheck, firstGroupsSortCheck, firstPeopleSortCheck, openSortCheck;
    private ImageView secondNameSortCheck, secondGroupsSortCheck, secondPeopleSortCheck, lastTimeSortCheck;
    private TextView doneView,doneLabel, countText,actionButton,doneLabelTwo;
    private TextView backLabel;
    private TextView titleText;
    private ImageButton wifiIcon;
    private LinearLayout filterPanel ;
    private RelativeLayout emptyStateLayout;
    TextView layoutEditText;
    private LinearLayout fifthSectionLayout,bottomLayout;
    private ScrollView scrollF,bottomScrollView;
    private boolean spatialViewEnabled;
    private boolean gridViewEnabled;
    private String  sortOrder; // "asc" or "desc"
    private String sortField; // "abc" or "time"
    private String secondarySortType; // "name", "groups", "people", "open" or "lasttime"
    private String selectedSection; // "abc", "size", "notes", "server", "section", "status", "time"
    private RadioGroup sizeGroup, notesGroup, filterGroup,sortRadioGroup,gridGroup,listGroup;
    private RadioGroup floorGroup;
    private RadioButton defaultRadio, ascRadio;
    private RecyclerView gridView,listView;
    private RelativeLayout floorContainer;
    private ZoomLayout zoomLayout ;
    Context context;
    int callerMode;
    private List items;
    private List displayedParties;
    private ViewStub emptyStateStub;
    private String rankField;
    RelativeLayout bottomBar;
    SharedPreferences prefs;

    private void bindListeners(ListPopup popup) {
        prefs  = NoshListDatabaseHelper.getPreferences(context);
        // Read once, when the listeners are bound. The section-panel handler captures this value,
        // so a later change to "default_layout" is not seen until bindListeners runs again. A
        // missing key gives 0, which blocks that panel.
        long defaultLayout = prefs.getLong("default_layout", 0);

        if (doneView != null) {
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Re-opens whichever section is currently marked by clicking that section's
                    // own panel. Panel names do not match their sections: abcPanel is size,
                    // notesPanel is section, platinumPanel is server, sizePanel is status and
                    // sectionPanel is time. If several checks are visible, the first one in this
                    // order wins. If none is visible, the click does nothing.
                    if (abcCheck.getVisibility() == View.VISIBLE) {
                        if (nameOption != null) nameOption.performClick();
                    } else if (sizeCheck.getVisibility() == View.VISIBLE) {
                        if (abcPanel != null) abcPanel.performClick();
                    } else if (sectionCheck.getVisibility() == View.VISIBLE) {
                        // Goes through the same default-layout guard as a direct tap, so with no
                        // default layout this shows the warning instead of re-opening.
                        if (notesPanel != null) notesPanel.performClick();
                    } else if (serverCheck.getVisibility() == View.VISIBLE) {
                        if (platinumPanel != null) platinumPanel.performClick();
                    } else if (statusCheck.getVisibility() == View.VISIBLE) {
                        if (sizePanel != null) sizePanel.performClick();
                    } else if (sortIconTop.getVisibility() == View.VISIBLE) {
                        if (sectionPanel != null) sectionPanel.performClick();
                    } else if (notesCheck.getVisibility() == View.VISIBLE) {
                        if (notesOption != null) notesOption.performClick();
                    }
                }
            });
        }

        // Back navigation: return to home state
        if (backLabel != null) {
            backLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the option list but leaves selectedSection and all sort choices
                    // as they were, so a later done still applies them.
                    hideAllSections();

                    if (filterPanel != null) filterPanel.setVisibility(View.GONE);

                    if (sortOptionsLayout != null) sortOptionsLayout.setVisibility(View.VISIBLE);

                    if (doneView!= null) doneView.setVisibility(View.VISIBLE);
                    if (doneLabel != null) doneLabel.setVisibility(View.GONE);
                }
            });
        }

        // Name panel selection
        if (nameOption != null) {
            nameOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every panel handler runs the same three resets before marking its own check
                    // and content view. The order matters: showing first would let the resets hide
                    // the view that was just shown.
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "abc";
                    if (abcCheck != null) abcCheck.setVisibility(View.VISIBLE);
                    if (layoutA != null) layoutA.setVisibility(View.VISIBLE);
                }
            });
        }

        // Notes panel selection
        if (notesOption != null) {
            notesOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "notes";
                    if (notesCheck != null) notesCheck.setVisibility(View.VISIBLE);
                    if (layoutC != null) layoutC.setVisibility(View.VISIBLE);
                }
            });
        }

        // Size panel selection
        if (abcPanel != null) {
            abcPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "size";
                    if (sizeCheck != null) sizeCheck.setVisibility(View.VISIBLE);
                    if (layoutB != null) layoutB.setVisibility(View.VISIBLE);
                }
            });
        }

        // Server panel selection
        if (platinumPanel != null) {
            platinumPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "server";
                    if (serverCheck != null) serverCheck.setVisibility(View.VISIBLE);
                    if (bottomScrollView != null) bottomScrollView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Section panel selection, only once a default layout is set
        if (notesPanel != null) {
            notesPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns before any view is hidden, so the current screen and selectedSection
                    // stay unchanged while only the warning appears.
                    if (defaultLayout<=0){
                        NoshUtils.showMessage(NoshUtils.getTranslation("resource_warning_choose_section",context), context);
                        return;
                    }

                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "section";
                    if (sectionCheck != null) sectionCheck.setVisibility(View.VISIBLE);
                    if (scrollF != null) scrollF.setVisibility(View.VISIBLE);
                }
            });
        }

        // Status panel selection
        if (sizePanel != null) {
            sizePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "status";
                    if (statusCheck != null) statusCheck.setVisibility(View.VISIBLE);
                    if (bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // Time panel selection
        if (sectionPanel != null) {
            sectionPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "time";
                    if (sortIconTop != null) sortIconTop.setVisibility(View.VISIBLE);
                    if (fifthSectionLayout != null) fifthSectionLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // Done clicked: apply the chosen sort
        if (doneLabel != null) {
            doneLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both done labels apply the same sort with the popup passed to bindListeners.
                    applySort(popup);
                }
            });
        }
        if (doneLabelTwo != null) {
            doneLabelTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySort(popup);
                }
            });
        }

        // All four abc/time pairs write the single sortField, so the last tap in any section wins.
        // Each handler toggles only its own pair of checks, and checks in the other sections stay
        // as they were.
        firstAbcOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstAbcCheck.setVisibility(View.VISIBLE);
                firstTimeCheck.setVisibility(View.INVISIBLE);
                sortField = "abc";
            }
        });
        firstTimeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTimeCheck.setVisibility(View.VISIBLE);
                firstAbcCheck.setVisibility(View.INVISIBLE);
                sortField = "time";
            }
        });
        secondAbcOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondAbcCheck.setVisibility(View.VISIBLE);
                secondTimeCheck.setVisibility(View.INVISIBLE);
                sortField = "abc";
            }
        });
        secondTimeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondTimeCheck.setVisibility(View.VISIBLE);
                secondAbcCheck.setVisibility(View.INVISIBLE);
                sortField = "time";
            }
        });
        // First secondary group: name, groups, people and open. The second group further down uses
        // lasttime in place of open. Both write the single secondarySortType, and each clears only
        // the checks of its own group.
        firstNameSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameSortCheck.setVisibility(View.VISIBLE);
                firstGroupsSortCheck.setVisibility(View.INVISIBLE);
                firstPeopleSortCheck.setVisibility(View.INVISIBLE);
                openSortCheck.setVisibility(View.INVISIBLE);
                secondarySortType = "name";
            }
        });
        firstGroupsSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameSortCheck.setVisibility(View.INVISIBLE);
                firstGroupsSortCheck.setVisibility(View.VISIBLE);
                firstPeopleSortCheck.setVisibility(View.INVISIBLE);
                openSortCheck.setVisibility(View.INVISIBLE);
                secondarySortType = "groups";
            }
        });
        firstPeopleSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameSortCheck.setVisibility(View.INVISIBLE);
                firstGroupsSortCheck.setVisibility(View.INVISIBLE);
                firstPeopleSortCheck.setVisibility(View.VISIBLE);
                openSortCheck.setVisibility(View.INVISIBLE);
                secondarySortType = "people";
            }
        });
        // "open" exists only in this first group.
        openSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameSortCheck.setVisibility(View.INVISIBLE);
                firstGroupsSortCheck.setVisibility(View.INVISIBLE);
                firstPeopleSortCheck.setVisibility(View.INVISIBLE);
                openSortCheck.setVisibility(View.VISIBLE);
                secondarySortType = "open";
            }
        });
        thirdAbcOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdAbcCheck.setVisibility(View.VISIBLE);
                thirdTimeCheck.setVisibility(View.INVISIBLE);
                sortField = "abc";
            }
        });
        thirdTimeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdTimeCheck.setVisibility(View.VISIBLE);
                thirdAbcCheck.setVisibility(View.INVISIBLE);
                sortField = "time";
            }
        });
        secondNameSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondNameSortCheck.setVisibility(View.VISIBLE);
                secondGroupsSortCheck.setVisibility(View.INVISIBLE);
                secondPeopleSortCheck.setVisibility(View.INVISIBLE);
                lastTimeSortCheck.setVisibility(View.INVISIBLE);
                secondarySortType = "name";
            }
        });
        secondGroupsSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondNameSortCheck.setVisibility(View.INVISIBLE);
                secondGroupsSortCheck.setVisibility(View.VISIBLE);
                secondPeopleSortCheck.setVisibility(View.INVISIBLE);
                lastTimeSortCheck.setVisibility(View.INVISIBLE);
                secondarySortType = "groups";
            }
        });
        secondPeopleSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondNameSortCheck.setVisibility(View.INVISIBLE);
                secondGroupsSortCheck.setVisibility(View.INVISIBLE);
                secondPeopleSortCheck.setVisibility(View.VISIBLE);
                lastTimeSortCheck.setVisibility(View.INVISIBLE);
                secondarySortType = "people";
            }
        });
        // "lasttime" exists only in the second group.
        lastTimeSortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondNameSortCheck.setVisibility(View.INVISIBLE);
                secondGroupsSortCheck.setVisibility(View.INVISIBLE);
                secondPeopleSortCheck.setVisibility(View.INVISIBLE);
                lastTimeSortCheck.setVisibility(View.VISIBLE);
                secondarySortType = "lasttime";
            }
        });
        fourthAbcOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourthAbcCheck.setVisibility(View.VISIBLE);
                fourthTimeCheck.setVisibility(View.INVISIBLE);
                sortField = "abc";
            }
        });
        fourthTimeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourthAbcCheck.setVisibility(View.INVISIBLE);
                fourthTimeCheck.setVisibility(View.VISIBLE);
                sortField = "time";
            }
        });

        // Sort direction for each section
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.sizeAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.sizeDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        floorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.floorAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.floorDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        notesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.notesAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.notesDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.filterAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.filterDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.sortAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.sortDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        gridGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.gridAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.gridDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        listGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.listAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.listDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
    }
    /**
     * Finds an item by comparing getPosition() with ==, not by identity, and returns the index of
     * the first match. Grid mode searches items; list mode, meaning neither grid nor spatial,
     * searches displayedParties. Spatial mode, a null item or no match returns -1. gridViewEnabled
     * is tested first, so it wins if both flags are set.
     */
    private int indexOfItem(ResourceItem item) {
        if(item != null) {
            if (gridViewEnabled) {
                int index = 0 ;
                // The raw List is cast per element, so a non-ResourceItem element throws
                // ClassCastException here.
                for (ResourceItem mItem : (List<ResourceItem>) items) {
                    if (mItem.getPosition() == item.getPosition()){
                        return index ;
                    }
                    index++;
                }
            } else if (!spatialViewEnabled) {
                int index = 0 ;
                for (ResourceItem mItem : (List<ResourceItem>) displayedParties) {
                    if (mItem.getPosition() == item.getPosition()){
                        return index ;
                    }
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * findViewById only finds views after the content view is set, so this must run after
     * setContentView. Ids absent from the layout leave their fields null, which is why later code
     * null-checks many of them.
     */
    private void bindViews() {
        gridView = findViewById(ResourceIds.gridRecyclerView);
        listView = findViewById(ResourceIds.listRecyclerView);
        emptyStateStub = findViewById(ResourceIds.emptyStateStub);
        bottomPanel = findViewById(ResourceIds.bottomPanel);
        bottomBar = findViewById(ResourceIds.bottomBar);
        wifiIcon = findViewById(ResourceIds.wifiButton);
        floorContainer = findViewById(ResourceIds.floorContainer);
        emptyStateLayout = findViewById(ResourceIds.emptyStateLayout);
        // callerMode must be set before this runs. Modes 1 and 3 hide the empty-state layout here,
        // and other modes leave its visibility as the layout defines it.
        if ((callerMode == 1 || callerMode == 3)&& emptyStateLayout != null)
            emptyStateLayout.setVisibility(View.GONE);
        zoomLayout =  findViewById(ResourceIds.zoomLayout);
        layoutEditText = findViewById(ResourceIds.layoutEditText);
        countText = findViewById(ResourceIds.countText);
        actionButton = findViewById(ResourceIds.actionButton);
    }

}
