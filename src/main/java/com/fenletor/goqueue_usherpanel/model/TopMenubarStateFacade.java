/*
 * Keeps the selection state of a five-button top menu bar and recolours the buttons to match it.
 * One shared instance holds the buttons, registered through the setters, and the selected index,
 * which is one of the MENU_ITEM constants. refreshMenuBar paints the selected button in the
 * selected colours and every other button in the default colours. All colours come from the global
 * customization response in WebserviceState. All five buttons must be set, and that response
 * loaded, before refreshMenuBar is called.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.Color;
import android.widget.Button;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

public class TopMenubarStateFacade {

    static String TAG = TopMenubarStateFacade.class.getSimpleName() + " :: ";

    /**
     * These values double as indexes into the array built in refreshMenuBar, so their order must
     * match the order of the buttons there.
     */
    public static final int MENU_ITEM_CALL_ACTION = 0;
    public static final int MENU_ITEM_SEAT_ACTION = 1;
    public static final int MENU_ITEM_SKIP_ACTION = 2;
    public static final int MENU_ITEM_EDIT_ACTION = 3;
    public static final int MENU_ITEM_ADD_ACTION = 4;

    private Button callActionButton = null;
    private Button seatActionButton = null;
    private Button skipActionButton = null;
    private Button editActionButton = null;
    private Button addActionButton = null;

    private MainActivity context = null;

    /**
     * A new instance starts with the call action selected.
     */
    private int menuItemSelected = MENU_ITEM_CALL_ACTION;

    private static TopMenubarStateFacade instance = null;
    /**
     * Creates the instance lazily under the class lock; each call overwrites the stored context
     * with the given activity, so the most recent caller's activity is the one kept.
     */
    public static synchronized  TopMenubarStateFacade getInstance(MainActivity context) {
        if (instance == null) {
            instance = new TopMenubarStateFacade();

        }
        instance.context = context;
        return instance;
    }

    public void refreshMenuBar() {
        // Array order must match the MENU_ITEM constants; for example, menuItemSelected 2
        // highlights skipActionButton and paints the other four in the default colours.
        Button[] buttons = {callActionButton,
                                        seatActionButton,
                                        skipActionButton,
                                        editActionButton,
                                        addActionButton};

        for (int i = 0 ; i < buttons.length ; i++) {
            if (i == menuItemSelected) {
                // Color.parseColor throws IllegalArgumentException on a colour string it cannot
                // parse; nothing here catches it, so the refresh stops partway with some buttons
                // already recoloured.
                buttons[i].setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonSelectedBG()));
                buttons[i].setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonSelectedFont()));
            } else {
                buttons[i].setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
                buttons[i].setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
            }
        }
    }


    public int getMenuItemSelected() {
        return menuItemSelected;
    }

    public void setMenuItemSelected(int menuItemSelected) {
        // No range check: a value outside 0–4 matches no index, so refreshMenuBar leaves all five
        // buttons in the default colours.
        this.menuItemSelected = menuItemSelected;
    }

    public Button getCallActionButton() {
        return callActionButton;
    }

    public void setCallActionButton(Button callActionButton) {
        this.callActionButton = callActionButton;
    }

    public Button getSeatActionButton() {
        return seatActionButton;
    }

    public void setSeatActionButton(Button seatActionButton) {
        this.seatActionButton = seatActionButton;
    }

    public Button getSkipActionButton() {
        return skipActionButton;
    }

    public void setSkipActionButton(Button skipActionButton) {
        this.skipActionButton = skipActionButton;
    }

    public Button getEditActionButton() {
        return editActionButton;
    }

    public void setEditActionButton(Button editActionButton) {
        this.editActionButton = editActionButton;
    }

    public Button getAddActionButton() {
        return addActionButton;
    }

    public void setAddActionButton(Button addActionButton) {
        this.addActionButton = addActionButton;
    }
}
