/*
 * Turns an usher's action on a ticket in the review list into either a web-service request or an
 * edit popup. Call, seat and skip each build a request from the configured shop id and the
 * ticket's prefix, call number and party size. Each hands that request to an asynchronous task
 * from WebServiceWorkflowHelper. When the global config's sound-from-client flag is "U", call also
 * queues a spoken announcement and skip removes one. Edit inflates a popup, registers a workflow
 * helper for it on the activity and shows it; ticket views are dimmed or restored through their
 * alpha.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.Point;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.messagequeue.sound.SoundQueueFacade;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

public class ReviewTicketListHelper {

    /**
     * Alpha used by disableTicketArea; enableTicketArea restores full opacity of 1.0.
     */
    static float BUTTON_ALPHA_WHEN_DISABLED = 0.3f;

    private LayoutInflater inflater = null;

    static String TAG = "ReviewTicketListHelper :: ";

    MainActivity context = null;


    private ConfigManager configManager;
    private ReviewTicketGroupDAO ticketGroupDAO;

    /**
     * configManager supplies the shop id for every request, inflater builds the edit popup, and
     * ticketGroupDAO gives the label that skip uses to find a queued sound.
     */
    public ReviewTicketListHelper(MainActivity c, ConfigManager configManager, LayoutInflater inflater, ReviewTicketGroupDAO ticketGroupDAO) {
        context = c;
        this.configManager = configManager;
        this.inflater = inflater;
        this.ticketGroupDAO = ticketGroupDAO;
    }

    public void callTicketAction(TicketDAO ticket) {
        Log.d(ReviewTicketListHelper.TAG, "callTicketAction");

        Log.d(ReviewTicketListHelper.TAG, "before MediaPlayer");
        // String.matches tests the whole string against the pattern, so only exactly "U" enables
        // the announcement. The spoken text is the display-panel prefix derived from the ticket
        // prefix, followed by the call number.
        if (WebserviceState.getInstance().getGlobalAppsConfigResponse().getSoundFromClient().matches("U"))
            SoundQueueFacade.getInstance(context).produceSoundMessage(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticket.getTicketPrefix()) + ticket.getTicketCallNumber());
        Log.d(ReviewTicketListHelper.TAG, "after MediaPlayer");

        // Exceptions while building or starting the request are only logged, so the caller gets no
        // failure signal. By this point the sound has already been queued.
        try {

            CallTicketRequestDAO callTicketDAO = new CallTicketRequestDAO();

            callTicketDAO.setShopId(configManager.getShopId());
            callTicketDAO.setTicketColumn(ticket.getTicketPrefix());
            callTicketDAO.setTicketNo(ticket.getTicketCallNumber());
            callTicketDAO.setTicketPeople(ticket.getNumberOfPeople());

            // The task runs asynchronously, so this method returns before the server answers.
            WebServiceWorkflowHelper.getInstance(context).new CallTicketWebServiceTask().execute(callTicketDAO);

        } catch (Exception e) {
            Log.d(ReviewTicketListHelper.TAG, e.toString());
        }
    }

    /**
     * Builds the same request fields as call, but plays no sound.
     */
    public void seatTicketAction(TicketDAO ticket) {

        Log.d(ReviewTicketListHelper.TAG, "seatTicketAction");

        try {

            SeatTicketRequestDAO seatTicketDAO = new SeatTicketRequestDAO();

            seatTicketDAO.setShopId(configManager.getShopId());
            seatTicketDAO.setTicketColumn(ticket.getTicketPrefix());
            seatTicketDAO.setTicketNo(ticket.getTicketCallNumber());
            seatTicketDAO.setTicketPeople(ticket.getNumberOfPeople());

            WebServiceWorkflowHelper.getInstance(context).new SeatTicketWebServiceTask().execute(seatTicketDAO);

        } catch (Exception e) {
            Log.d(ReviewTicketListHelper.TAG, e.toString());
        }
    }

    public void skipTicketAction(TicketDAO ticket) {

        Log.d(ReviewTicketListHelper.TAG, "skipTicketAction");

        // Queued sounds are removed by their text: the group's header label followed by the call
        // number.
        if (WebserviceState.getInstance().getGlobalAppsConfigResponse().getSoundFromClient().matches("U"))
            SoundQueueFacade.getInstance(context).getProducer().removeMsg(ticketGroupDAO.getTicketPrefixHeaderLabel() + ticket.getTicketCallNumber());

        // Unlike call and seat, this request is not wrapped in try/catch, so an exception here
        // propagates to the caller.
        SkipTicketRequestDAO skipTicketDAO = new SkipTicketRequestDAO();

        skipTicketDAO.setShopId(configManager.getShopId());
        skipTicketDAO.setTicketColumn(ticket.getTicketPrefix());
        skipTicketDAO.setTicketNo(ticket.getTicketCallNumber());
        skipTicketDAO.setTicketPeople(ticket.getNumberOfPeople());

        WebServiceWorkflowHelper.getInstance(context).new SkipTicketWebServiceTask().execute(skipTicketDAO);
    }

    public void editTicketAction(TicketDAO ticket) {

        Log.d(ReviewTicketListHelper.TAG, "editTicketAction");

        View popupView = inflater.inflate(R.layout.activity_edit_ticket_popup, null);

        EditText editText_numberOfPeople = (EditText) popupView.findViewById(R.id.numberOfPeopleField);
        // TYPE_NULL keeps the soft keyboard from opening when the people field gets focus.
        editText_numberOfPeople.setInputType(InputType.TYPE_NULL);

        PopupWindow popupWindow = null;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        // Example: with a section width of 200 px the wanted width is 600 px. On a 480 px display
        // the popup uses MATCH_PARENT; otherwise it is exactly 600 px wide. The last constructor
        // argument, true, makes the popup focusable.
        int individuleLayoutWidth = 3 * context.getResources().getDimensionPixelSize(R.dimen.edit_popup_section_width);

        if (individuleLayoutWidth > display.getWidth()) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            popupWindow = new PopupWindow(popupView, 3 * context.getResources().getDimensionPixelSize(R.dimen.edit_popup_section_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // The helper is registered on the activity before the popup is shown. It ties together the
        // popup, the ticket and its origin in the review menu.
        ModifyStatusPopupWorkflowHelper modifyStatusPopupWorkflowHelper =
                new ModifyStatusPopupWorkflowHelper(context,
                        ModifyStatusPopupWorkflowHelper.FROM_REVIEW_TICKET_MENU,
                        popupWindow,
                        ticket);
        context.setModifyStatusPopupWorkflowHelper(modifyStatusPopupWorkflowHelper);

        View topLevelLayout = context.findViewById(R.id.topLevelLayout);
        // Shown centred over the top-level layout with no offset.
        popupWindow.showAtLocation(topLevelLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * The View argument is not read.
     */
    public void executeTicketAction(TicketDAO ticket, View v) {

        // Only the edit mode (3) triggers an action; call (0), seat (1) and skip (2) do nothing here
        if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() != TopMenubarStateFacade.MENU_ITEM_CALL_ACTION
                && TopMenubarStateFacade.getInstance(context).getMenuItemSelected() != TopMenubarStateFacade.MENU_ITEM_SEAT_ACTION
                && TopMenubarStateFacade.getInstance(context).getMenuItemSelected() != TopMenubarStateFacade.MENU_ITEM_SKIP_ACTION
                && TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION) {
            editTicketAction(ticket);
        }

    }


    /**
     * Only the alpha changes; the view's clickability is left as it was.
     */
    public void disableTicketArea(RelativeLayout ticket) {

        ticket.setAlpha(BUTTON_ALPHA_WHEN_DISABLED);

    }
    public void enableTicketArea(RelativeLayout ticket) {
        ticket.setAlpha(1.0f);
    }

}
