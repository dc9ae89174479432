/*
 * Drives the popup for editing one queued ticket: it sets status, changes the party size, edits
 * special requests and reprints. The constructor copies the ticket's special requests into the
 * shared SpecialRequestFacade choice array, attaches listeners, then fills in the labels. Button
 * taps build request objects from the ticket's prefix, number and people count and hand them to
 * WebServiceWorkflowHelper tasks. On close, the facade's choices are compared with the ticket's
 * list, and only a difference triggers a special-request update. The ticket object and the facade
 * singleton are shared state that the sync methods read and write.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.printingstrategy.PrintingStrategyGlobalState;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

import java.util.ArrayList;
import java.util.List;

public class ModifyStatusPopupWorkflowHelper {

    /**
     * Prefix placed in front of every log message from this class.
     */
    static String TAG = "ModifyStatusPopupWorkflowHelper :: ";

    /**
     * Popup whose content view must contain every view id looked up below; the listeners and the
     * reprint callback dismiss it.
     */
    PopupWindow popUp = null;

    /**
     * The two menu origins; refreshUI picks the status wording by origin, and closePopup returns
     * to normal mode only for the review origin.
     */
    public final static int FROM_NORMAL_TICKET_MENU = 1; // from normal ticket menu
    public final static int FROM_REVIEW_TICKET_MENU = 2; // from review ticket menu

    private MainActivity context;

    private ConfigManager configManager;

    private int fromWhichMenu;

    /**
     * Status buttons that each get the status-sending listener in init.
     */
    static int[] statusButtonList = {R.id.setTicketCallButton, R.id.setTicketSeatButton, R.id.setTicketSkipButton, R.id.setTicketWaitButton};
    /**
     * Order matters: getButtonPosition returns the index, so b0..b9 sit at indices 0..9 and their
     * index is the digit typed, while breset (10) and bsubmit (11) are handled by id before any
     * index is used.
     */
    static int[] digitButtonList = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8,
                                    R.id.b9, R.id.breset, R.id.bsubmit};

    private TicketDAO ticketDAO;
    /**
     * Copy of the ticket's special requests, taken when the popup opens.
     */
    private List<SpecialRequestDAO> specialRequestSelectedChoice;

    /**
     * Resets the shared facade before syncing from the ticket, because the sync only ever sets
     * choices to true; without the reset, a choice from an earlier ticket would stay selected.
     * init must run before refreshUI, since refreshUI only rewrites text.
     */
    public ModifyStatusPopupWorkflowHelper(MainActivity context, int fromWhichMenu, PopupWindow popUp, TicketDAO ticketDAO) {
        this.context = context;
        this.configManager = ConfigManager.getInstance(context);
        this.fromWhichMenu = fromWhichMenu;
        this.popUp = popUp;
        this.ticketDAO = ticketDAO;
        this.specialRequestSelectedChoice = new ArrayList<>();

        // reset all special request facade to unselect
        SpecialRequestFacade.getInstance(this.configManager).resetSpecialRequestChoiceUnselected();
        // sync ticket data into SpecialRequestFacade for later reference and highlight correct selected choices in Special request list
        syncSpecialRequestFacadeFromTicketDAO();

        // init the basic listeners
        this.init();

        // fill up data
        this.refreshUI();
    }

    /**
     * Linear search of digitButtonList; returns -1 for an id that is not listed, such as
     * closeButton.
     */
    public int getButtonPosition(int resId) {
        for (int i = 0; i < digitButtonList.length; i++) {
            if (digitButtonList[i] == resId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * onClickListener for ModifyQueueNumber number of people buttons (0~9), reset, submit and close buttons
     */
    View.OnClickListener getOnClickEditTicketDigitButton(final Button b) {
        // One listener class serves the keypad, reset, submit and close buttons, and it branches
        // on the id of the button it was built for, not on the clicked view.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean exitPopup = false;
                // Two-digit party-size field that the keypad writes into.
                final EditText mEdit = ((EditText) popUp.getContentView().findViewById(R.id.numberOfPeopleField));
                if (b.getId() == R.id.breset) {
                    mEdit.setText("");
                } else if (b.getId() == R.id.closeButton) {
                    // check if need to change special request
                    if (compareIfSpecialRequestNeedsUpdating()) {
                        // update special request back to TicketDAO
                        syncSpecialRequestFacadeToTicketDAO();
                        // Sends the ticket's prefix, number, people count and special-request
                        // string after the facade's choices have been written back into the
                        // ticket.
                        ModifyTicketSpecialRequestDAO requestDAO = new ModifyTicketSpecialRequestDAO();
                        requestDAO.setTicketColumn(ticketDAO.getTicketPrefix());
                        requestDAO.setTicketNo(ticketDAO.getTicketCallNumber());
                        requestDAO.setTicketPeople(ticketDAO.getNumberOfPeople());
                        requestDAO.setSpecialRequestListString(ticketDAO.getSpecialRequestString());
                        WebServiceWorkflowHelper.getInstance(context).new ModifyTicketSpecialRequestWebServiceTask().execute(requestDAO);
                        // When an update is sent, the popup is left open here and is not closed in
                        // this branch.
                        exitPopup = true;
                    }

                    // With nothing to update, close simply dismisses the popup and resets the menu
                    // to the call button.
                    if (!exitPopup) {
                        closePopup();
                        context.resetMenuItemToCallButtonSelected();
                    }
                } else if (b.getId() == R.id.bsubmit || b.getId() == R.id.bsubmit_bbq) {

                    Log.d(TAG, "compareIfSpecialRequestNeedsUpdating :: " + compareIfSpecialRequestNeedsUpdating());
                    // An empty field sends nothing and just closes, so the people count is
                    // unchanged.
                    if (mEdit.getText().toString() != null && mEdit.getText().toString().length() > 0) {

                        ModifyTicketPeopleRequestDAO requestDAO = new ModifyTicketPeopleRequestDAO();
                        requestDAO.setShopCode(configManager.getShopCode());
                        requestDAO.setTicketColumn(ticketDAO.getTicketPrefix());
                        requestDAO.setTicketNo(ticketDAO.getTicketCallNumber());
                        // ticketPeople carries the current count from the ticket, and
                        // ticketPeopleChange below carries the typed value.
                        requestDAO.setTicketPeople(ticketDAO.getNumberOfPeople());

                        String newValue = ((EditText) popUp.getContentView().findViewById(R.id.numberOfPeopleField)).getText().toString();
                        requestDAO.setTicketPeopleChange(newValue);
                        WebServiceWorkflowHelper.getInstance(context).new ModifyTicketPeopleWebServiceTask().execute(requestDAO);
                        exitPopup = true;

                    }
                    if (!exitPopup) {
                        closePopup();
                        context.resetMenuItemToCallButtonSelected();
                    }
                } else {

                    // set it back to "" if 2 digit length limit reached
                    if (mEdit.getText().toString() != null && mEdit.getText().toString().length() >= 2) {
                        // A digit pressed on a full two-digit field starts over: "12" then 3 gives
                        // "3", not "123".
                        mEdit.setText("");
                    }

                    if (mEdit.getText().toString() == null || mEdit.getText().toString().length() == 0) {
                        // A leading zero is ignored, so the field only ever holds 1 to 99: "" then
                        // 0 stays "", while "5" then 0 gives "50".
                        if (getButtonPosition(b.getId()) == 0) { // forbidden input if 1st digit is "0"
                            return;
                        } else {
                            // The appended text is the button's index, which equals its digit.
                            mEdit.setText(mEdit.getText().toString() + getButtonPosition(b.getId()));
                        }
                    } else {
                        mEdit.setText(mEdit.getText().toString() + getButtonPosition(b.getId()));
                    }
                }
            }
        };
    }


    /**
     * onClickListener for ModifyQueueNumber set status buttons (call / seat / skip / wait)
     */
    View.OnClickListener getOnClickEditTicketStatusButton(final Button b) {
        // Each status tap sends its request at once, with no confirmation and without closing the
        // popup in this handler.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // send the chosen status to the server
                ModifyTicketStatusRequestDAO requestDAO = new ModifyTicketStatusRequestDAO();
                // The request identifies the ticket by shop code, prefix (column) and call number,
                // along with its current people count.
                requestDAO.setShopCode(configManager.getShopCode());
                requestDAO.setTicketColumn(ticketDAO.getTicketPrefix());
                requestDAO.setTicketNo(ticketDAO.getTicketCallNumber());
                requestDAO.setTicketPeople(ticketDAO.getNumberOfPeople());

                Button setTicketCallButton = ((Button) popUp.getContentView().findViewById(R.id.setTicketCallButton));
                Button setTicketSeatButton = ((Button) popUp.getContentView().findViewById(R.id.setTicketSeatButton));
                Button setTicketSkipButton = ((Button) popUp.getContentView().findViewById(R.id.setTicketSkipButton));
                Button setTicketWaitButton = ((Button) popUp.getContentView().findViewById(R.id.setTicketWaitButton));

                // An id not matched below leaves the status null.
                if (b.getId() == R.id.setTicketCallButton) {
                    requestDAO.setTicketStatus(ModifyTicketStatusRequestDAO.TICKET_STATUS_CALLED);
                } else if (b.getId() == R.id.setTicketSeatButton) {
                    requestDAO.setTicketStatus(ModifyTicketStatusRequestDAO.TICKET_STATUS_SEATED);
                } else if (b.getId() == R.id.setTicketSkipButton) {
                    requestDAO.setTicketStatus(ModifyTicketStatusRequestDAO.TICKET_STATUS_SKIP);
                } else if (b.getId() == R.id.setTicketWaitButton) {
                    requestDAO.setTicketStatus(ModifyTicketStatusRequestDAO.TICKET_STATUS_WAIT);
                }
                // call edit ticket status webservice automatically after set status
                WebServiceWorkflowHelper.getInstance(context).new ModifyTicketStatusWebServiceTask().execute(requestDAO);
            }
        };
    }

    /**
     * this method is to compare "new" selection on special request against "original" selection on ticket
     * purpose : to decide whether the special request has to be sent to the server on close
     * return>> true : there is difference
     * return>> false : there is no difference
     */
    public boolean compareIfSpecialRequestNeedsUpdating() {

        // Compares the count first and then checks membership. Example: the ticket has IDs "1" and
        // "3", and the choices are [F,T,F,T]; the counts are 2 and 2 and both indices are true, so
        // the result is false. If the choices are [T,T,F,F], the counts match but index 3 is
        // false, so the result is true.
        if (ticketDAO.getSpecialRequestList() != null) {
            // compare current choice (true)
            if (SpecialRequestFacade.getInstance(this.configManager).getNumberOfCurrentSpecialRequestChoiceAsSelected() != ticketDAO.getSpecialRequestList().size()) {
                // number of TRUE items is different with original --> need updating
                Log.d(TAG, "SR :: number of TRUE items different ==> need updating");
                // Different counts mean a request was added or removed.
                return true;
            }
            // ticket have special request, compare one by one !!!
            for (int i = 0; i < ticketDAO.getSpecialRequestList().size(); i++) {
                // Each special-request ID is parsed as an integer and used as an index into the
                // choice array, so IDs must be numeric and within its length.
                SpecialRequestDAO sidao = ticketDAO.getSpecialRequestList().get(i);
                Log.d(TAG, "SR :: difference detected ==> need updating");
                // if found one difference --> return true
                if (SpecialRequestFacade.getInstance(this.configManager).getCurrentSpecialRequestChoice()[Integer.parseInt(sidao.getSpecialRequestID())] == false) {
                    return true;
                }
            }
        } else {
            // originally no special request selected, check if current selected more than 0
            if (SpecialRequestFacade.getInstance(this.configManager).getNumberOfCurrentSpecialRequestChoiceAsSelected() > 0) {
                // if current selection is more than 0 --> need updating
                Log.d(TAG, "SR :: number of TRUE items more now ==> need updating");
                // The ticket had no list, so any selected choice counts as a change.
                return true;
            }
        }

        Log.d(TAG, "SR :: no difference or no item selected ==> NO need updating");
        return false; // no need updating
    }

    //==============================================================================================
    //To set the under-layer list of special request with selected choices correctly
    //==============================================================================================
    public void syncSpecialRequestFacadeFromTicketDAO() {
        // Reuses the local list when it exists, and otherwise creates it.
        if (specialRequestSelectedChoice != null) {
            specialRequestSelectedChoice.clear();
        } else {
            specialRequestSelectedChoice = new ArrayList<SpecialRequestDAO>();
        }
        if (ticketDAO.getSpecialRequestList() != null) {
            for (int i = 0; i < ticketDAO.getSpecialRequestList().size(); i++) {
                specialRequestSelectedChoice.add(ticketDAO.getSpecialRequestList().get(i));
                // mark the choice whose position matches the request's ID
                for (int j = 0; j < SpecialRequestFacade.getInstance(this.configManager).getCurrentSpecialRequestChoice().length; j++) {
                    // An ID selects the choice at the position whose decimal text equals it; for
                    // example, "2" sets choice[2] true. An ID with no matching position marks
                    // nothing.
                    if (ticketDAO.getSpecialRequestList().get(i).getSpecialRequestID().equals(j + "")) {
                        SpecialRequestFacade.getInstance(this.configManager).getCurrentSpecialRequestChoice()[j] = true;
                    }
                }
            }
        }
    }

    /**
     * update special request selection back to ticketDAO
     */
    public void syncSpecialRequestFacadeToTicketDAO() {
        // Rebuilds the ticket's list in facade order from every selected index; for example,
        // choices [T,F,T] add facade entries 0 and 2. The facade's request list must be at least
        // as long as its choice array.
        if (ticketDAO.getSpecialRequestList() != null) {
            ticketDAO.getSpecialRequestList().clear();
        } else {
            ticketDAO.setSpecialRequestList(new ArrayList<SpecialRequestDAO>());
        }
        // Clears the ticket's special-request string before the list is rebuilt.
        ticketDAO.setSpecialRequestString("");
        for (int i = 0; i < SpecialRequestFacade.getInstance(this.configManager).getCurrentSpecialRequestChoice().length; i++) {
            if (SpecialRequestFacade.getInstance(this.configManager).getCurrentSpecialRequestChoice()[i] == true) {
                ticketDAO.getSpecialRequestList().add(SpecialRequestFacade.getInstance(this.configManager).getSpecialRequestList().get(i));
            }
        }

    }


    /**
     * fill the popup with the ticket's data
     */
    public void refreshUI() {
        Log.d(TAG, "ModifyStatusPopup...before refreshUI");
        TextView tv1 = ((TextView) popUp.getContentView().findViewById(R.id.title));
        TextView tv2 = ((TextView) popUp.getContentView().findViewById(R.id.subtitle));
        TextView tv3 = ((TextView) popUp.getContentView().findViewById(R.id.ticket_create_datetime));
        TextView tv4 = ((TextView) popUp.getContentView().findViewById(R.id.ticketStatusField));
        // Header line: the display prefix for the ticket group followed by the call number.
        tv1.setText(context.getResources().getText(R.string.waiting_call_number) + " : " + CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix()) + ticketDAO.getTicketCallNumber());
        tv2.setText(context.getResources().getText(R.string.number_of_people) + " : " + ticketDAO.getNumberOfPeople());
        tv3.setText(context.getResources().getText(R.string.apply_time_label) + " : " + ticketDAO.getTicketCreateDateTime());

        // In normal mode, the label shows called or wait from the called flag only.
        if (fromWhichMenu == FROM_NORMAL_TICKET_MENU) { // from normal ticket menu

            if (!ticketDAO.getTicketCalled()) {
                tv4.setText(context.getResources().getText(R.string.ticket_status) + " : " + context.getResources().getText(R.string.ticket_status_wait));
            } else { // called
                tv4.setText(context.getResources().getText(R.string.ticket_status) + " : " + context.getResources().getText(R.string.ticket_status_called));
            }
        } else if (fromWhichMenu == FROM_REVIEW_TICKET_MENU) { // from review ticket menu
            // In review mode, the label depends only on the seated flag: null or false shows skip,
            // and true shows seated. Any other menu value leaves the label unchanged.
            if (!ticketDAO.getTicketCalled()) {
                // skip or Seated status
                if (ticketDAO.getTicketSeated() == null || !ticketDAO.getTicketSeated()) {
                    tv4.setText(context.getResources().getText(R.string.ticket_status) + " : " + context.getResources().getText(R.string.ticket_status_skip));
                } else {
                    tv4.setText(context.getResources().getText(R.string.ticket_status) + " : " + context.getResources().getText(R.string.ticket_status_seated));
                }
            } else { // is called
                if (ticketDAO.getTicketCalled()) {
                    // skip or Seated status
                    if (ticketDAO.getTicketSeated() == null || !ticketDAO.getTicketSeated()) {
                        tv4.setText(context.getResources().getText(R.string.ticket_status) + " : " + context.getResources().getText(R.string.ticket_status_skip));
                    } else {
                        tv4.setText(context.getResources().getText(R.string.ticket_status) + " : " + context.getResources().getText(R.string.ticket_status_seated));
                    }
                }
            }
        }
        popUp.getContentView().invalidate();

        // Refreshes the popup after its text has changed.
        popUp.update();
        Log.d(TAG, "ModifyStatusPopup...after refreshUI");
    }

    // close the popup, going back to normal ticket mode first if opened from review ticket mode
    public void closePopup() {
        // auto go back to normal ticket mode (from review ticket mode) after user action take place
        if (fromWhichMenu == FROM_REVIEW_TICKET_MENU) {
            // The ticket prefix must be numeric text, because it is parsed to pick the group to
            // return to.
            context.autoGoBackFromReviewModeToNormalMode(Integer.parseInt(ticketDAO.getTicketPrefix()));
        }
        // Dismisses the popup, skipping the dismiss when popUp is null.
        if (popUp != null) {
            popUp.dismiss();
        }
    }

    /**
     * init() : header texts and all listeners
     * refreshUI() : simply to update/replace the ticket data shown
     */
    public void init() {
        ((TextView) popUp.getContentView().findViewById(R.id.editStatusHeaderField)).setText(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix()) + ticketDAO.getTicketCallNumber() + " : " + context.getResources().getText(R.string.modify_ticket_status));
        ((TextView) popUp.getContentView().findViewById(R.id.editPeopleHeaderField)).setText(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix()) + ticketDAO.getTicketCallNumber() + " : " + context.getResources().getText(R.string.modify_ticket_people));

        // Customize ticket status text field color and onClickListeners
        for (int i = 0; i < statusButtonList.length; i++) {
            // Every status button takes its background from the global customization response,
            // which must already be loaded; Color.parseColor throws IllegalArgumentException on a
            // malformed color string.
            Button b = ((Button) popUp.getContentView().findViewById(statusButtonList[i]));
            b.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
            b.setOnClickListener(getOnClickEditTicketStatusButton(b));
            b.setOnTouchListener(CommonUtils.getInstance(context).getBasicOnTouchListener());
        }

        Button closeButton = ((Button) popUp.getContentView().findViewById(R.id.closeButton));
        closeButton.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
        closeButton.setOnTouchListener(CommonUtils.getInstance(context).getBasicOnTouchListener());
        // The close button uses the keypad listener, whose closeButton branch does the
        // special-request check.
        closeButton.setOnClickListener(getOnClickEditTicketDigitButton(closeButton));

        Button reprintButton = ((Button) popUp.getContentView().findViewById(R.id.reprintTicketButton));
        reprintButton.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
        reprintButton.setOnTouchListener(CommonUtils.getInstance(context).getBasicOnTouchListener());
        reprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reprint request carries the activity, the ticket and a callback, and the
                // current printing strategy chooses how to print.
                ReprintTicketRequestDAO requestDAO = new ReprintTicketRequestDAO();
                requestDAO.setContext(context);
                requestDAO.setTicketDAO(ticketDAO);
                // On a successful reprint, the callback dismisses this popup.
                requestDAO.setPopupCallbackAfterRemoteService(new ModifyStatusPopuppCallbackAfterRemoteService(ModifyStatusPopupWorkflowHelper.this));

                // decide which receipt strategy
                PrintingStrategyGlobalState.getCurrentPrintingReceiptStrategyImpl(context).reprintTicket(requestDAO);

            }
        });

        //======= Customize ALL num pad buttons (background color / onClickListener) ==========
        for (int i = 0; i < digitButtonList.length; i++) {
            // Keypad buttons get the shared click listener, plus a touch listener that dims them
            // while pressed.
            Button b = ((Button) popUp.getContentView().findViewById(digitButtonList[i]));
            b.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
            b.setOnClickListener(getOnClickEditTicketDigitButton(b));
            b.setOnTouchListener(new View.OnTouchListener() { // dim the button while pressed
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            b.setAlpha(0.5f);
                            // Returning false leaves the touch unconsumed, so the click listener
                            // still fires.
                            return false;
                        case MotionEvent.ACTION_UP:
                            b.setAlpha(1.0f);
                            break;
                    }
                    return false;
                }
            });
        }

        //==============================================================================
        // Special submit button for one shop only
        //==============================================================================
        if ("ph".matches("demoshop")) {
            Button bbqSubmit = ((Button) popUp.getContentView().findViewById(R.id.bsubmit_bbq));
            bbqSubmit.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
            bbqSubmit.setOnClickListener(getOnClickEditTicketDigitButton(bbqSubmit));
            bbqSubmit.setOnTouchListener(new View.OnTouchListener() { // dim the button while pressed
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            bbqSubmit.setAlpha(0.5f);
                            return false;
                        case MotionEvent.ACTION_UP:
                            bbqSubmit.setAlpha(1.0f);
                            break;
                    }
                    return false;
                }
            });
        }
        // adapt special request list items to ListView
        ListView special_request_list = ((ListView) popUp.getContentView().findViewById(R.id.special_request_list));
        // The special-request list is filled by an adapter built from this ticket.
        SpecialRequestListAdapter specialRequestListAdapter = new SpecialRequestListAdapter(context, ticketDAO);
        special_request_list.setAdapter(specialRequestListAdapter);
    }

    public TicketDAO getTicketDAO() {
        return ticketDAO;
    }


    //======= Inner class to receive Remote service completion callback =======================================
    public static class ModifyStatusPopuppCallbackAfterRemoteService implements IPopupCallbackAfterRemoteService {
        /**
         * Holds the helper whose popup is dismissed once a remote service reports success.
         */
        ModifyStatusPopupWorkflowHelper me = null;

        public ModifyStatusPopuppCallbackAfterRemoteService(ModifyStatusPopupWorkflowHelper me) {
            this.me = me;
        }

        @Override
        public void onSuccess() {
            // Dismisses the popup directly rather than through closePopup, so review mode is not
            // exited here; it does nothing if the helper or its popup is null.
            if (me != null && me.popUp != null) {
                me.popUp.dismiss();
            }
        }

        /**
         * A failure leaves the popup open.
         */
        @Override
        public void onFail() {

        }
    }
}
