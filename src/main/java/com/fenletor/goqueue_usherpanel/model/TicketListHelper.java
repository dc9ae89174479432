/*
 * Handles taps on tickets in the usher panel list and turns the top menu's current mode into a
 * call, seat, skip or modify action. executeTicketAction reads the selected menu item from
 * TopMenubarStateFacade, recolours or dims the tapped view, and then either sends a request at
 * once or first shows a confirmation dialog. Call, seat and skip each fill a request object with
 * the shop id, ticket column, call number and party size. Each then hands that object to a web
 * service task obtained through WebServiceWorkflowHelper. Call may also play the ticket number as
 * sound, and skip removes it from the sound queue.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.fenletor.goqueue_usherpanel.helper.CustomDialog;
import com.fenletor.goqueue_usherpanel.messagequeue.sound.SoundQueueFacade;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

/**
 * Holds its collaborators from the constructor and no per-ticket state, so one instance can serve
 * every row of the list.
 */
public class TicketListHelper {
	
	private LayoutInflater inflater = null;
	private TicketGroupDAO ticketGroupDAO;
	private ConfigManager configManager;
	TicketListAdapter ticketListAdapter;
	static String TAG = "TicketListAdapter :: ";
	/**
	 * Seat and skip dim the tapped view to 0.3, while a first call uses 0.6 and leaves it less
	 * faded.
	 */
	static float BUTTON_ALPHA_WHEN_DISABLED = 0.3f;	
	static float CALL_BUTTON_ALPHA_WHEN_DISABLED = 0.6f;
	MainActivity context;
	
	public TicketListHelper(MainActivity context, TicketListAdapter ticketListAdapter, ConfigManager configManager, LayoutInflater inflater,TicketGroupDAO ticketGroupDAO) {
		this.context = context;
		this.ticketListAdapter = ticketListAdapter;
		this.configManager = configManager;
		this.inflater = inflater;
		this.ticketGroupDAO = ticketGroupDAO;
	}
	
	public void callTicketAction(TicketDAO ticketDAO) {
		Log.d(TAG,"callTicketAction");
		
		// Play Sound	
	    Log.d(TAG,"before MediaPlayer");
			
				// String.matches treats "U" as a regex for the whole string, so sound plays only
				// when the config value is exactly "U".
				if (WebserviceState.getInstance().getGlobalAppsConfigResponse().getSoundFromClient().matches("U")) {
					// The spoken label is the display-panel prefix for the ticket's group followed
					// by its call number, e.g. prefix "A" and number "12" give "A12".
					String ticketCallNumberWithPrefix = CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix())
	        		  + ticketDAO.getTicketCallNumber();
	        		  
					context.playSound(ticketCallNumberWithPrefix);				
				}				

			   Log.d(TAG,"after MediaPlayer");      
				
				// Any exception while building or starting the request is only logged, so a
				// failure gives no feedback on screen.
				try {
					CallTicketRequestDAO callTicketRequestDAO = new CallTicketRequestDAO();
					callTicketRequestDAO.setShopId(configManager.getShopId());
					callTicketRequestDAO.setTicketColumn(ticketDAO.getTicketPrefix());
					callTicketRequestDAO.setTicketNo(ticketDAO.getTicketCallNumber());
					callTicketRequestDAO.setTicketPeople(ticketDAO.getNumberOfPeople());
					callTicketRequestDAO.getDelayFromTicket(context);
					
					// This is for call ticket web service param "counter"
					if (context.getResources().getBoolean(R.bool.niuji) == true) {
					
	            		// The counter is set only when the niuji boolean resource is true;
	            		// otherwise the request goes out without it.
	            		callTicketRequestDAO.setCounter(configManager.getCounter());
	            	}
					
					// The task is an inner class, so it needs the helper instance from getInstance
					// as its outer object.
					WebServiceWorkflowHelper.getInstance(context).new CallTicketWebServiceTask().execute(callTicketRequestDAO);
				} catch (Exception e) {
					Log.d(TAG,e.toString());
				}
		
	}
	
	public void seatTicketAction(TicketDAO ticketDAO) {
    	Log.d(TAG,"seatTicketAction");
    	
			try {
				// Seat sends the same four fields as call, but with no counter, delay or sound.
				SeatTicketRequestDAO seatTicketRequestDAO = new SeatTicketRequestDAO();
				seatTicketRequestDAO.setShopId(configManager.getShopId());
				seatTicketRequestDAO.setTicketColumn(ticketDAO.getTicketPrefix());
				seatTicketRequestDAO.setTicketNo(ticketDAO.getTicketCallNumber());
				seatTicketRequestDAO.setTicketPeople(ticketDAO.getNumberOfPeople());
				WebServiceWorkflowHelper.getInstance(context).new SeatTicketWebServiceTask().execute(seatTicketRequestDAO);
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
	}
	
	public void skipTicketAction(TicketDAO ticketDAO) {
    	Log.d(TAG,"skipTicketAction");
    	
    	// Remove from sound queue before request
		if (WebserviceState.getInstance().getGlobalAppsConfigResponse().getSoundFromClient().matches("U")) {
			// The key is this helper's ticketGroupDAO header label plus the ticket's call number,
			// so it only removes a queued message built from the same text.
			SoundQueueFacade.getInstance(context).getProducer().removeMsg(ticketGroupDAO.getTicketPrefixHeaderLabel() + ticketDAO.getTicketCallNumber());
		}				

				// Unlike call and seat, this request is built outside a try block, so exceptions
				// reach the caller.
				SkipTicketRequestDAO skipTicketRequestDAO = new SkipTicketRequestDAO();
				skipTicketRequestDAO.setShopId(configManager.getShopId());
				skipTicketRequestDAO.setTicketColumn(ticketDAO.getTicketPrefix());
				skipTicketRequestDAO.setTicketNo(ticketDAO.getTicketCallNumber());
				skipTicketRequestDAO.setTicketPeople(ticketDAO.getNumberOfPeople());
				
				WebServiceWorkflowHelper.getInstance(context).new SkipTicketWebServiceTask().execute(skipTicketRequestDAO);

	}
	
	public void editTicketAction(TicketDAO ticketDAO) {
		Log.d(TAG,"editTicketAction");
		
		final View modifyTicketPopupView;
		final PopupWindow numberOfPeopleChangePopupWindow;
		final EditText numberOfPeopleEditField;
		
    	modifyTicketPopupView = inflater.inflate(R.layout.activity_edit_ticket_popup, null);    	
    	modifyTicketPopupView.setBackgroundColor(context.getResources().getColor(R.color.gray));
    	
    	numberOfPeopleEditField = (EditText) modifyTicketPopupView.findViewById(R.id.numberOfPeopleField);    	
    	// TYPE_NULL keeps the soft keyboard from opening when the field gains focus.
    	numberOfPeopleEditField.setInputType(InputType.TYPE_NULL); // hide keyboard
    	
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);	
        
        // The popup is three sections wide, or the full width if that does not fit
        if ( (context.getResources().getDimensionPixelSize(R.dimen.edit_popup_section_width) * 3) > display.getWidth()) {
        	// With a section width of 300 px the popup wants 900 px, so on an 800 px wide display
        	// it takes the full width instead. The final true makes the popup focusable, so the
        	// people field can take input.
        	numberOfPeopleChangePopupWindow = new PopupWindow(modifyTicketPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
        	numberOfPeopleChangePopupWindow = new PopupWindow(modifyTicketPopupView, (context.getResources().getDimensionPixelSize(R.dimen.edit_popup_section_width) * 3), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

		// FROM_NORMAL_TICKET_MENU tells the workflow helper it was opened from a ticket row; it
		// gets the popup window and ticket so it can act on them.
		ModifyStatusPopupWorkflowHelper modifyStatusPopupWorkflowHelper = new ModifyStatusPopupWorkflowHelper(context,
				ModifyStatusPopupWorkflowHelper.FROM_NORMAL_TICKET_MENU, numberOfPeopleChangePopupWindow, ticketDAO);
		
		// The helper is stored on the activity before the popup is shown.
		context.setModifyStatusPopupWorkflowHelper(modifyStatusPopupWorkflowHelper);
		
		// The popup is centred over topLevelLayout with no offset, so the activity's layout must
		// contain that view.
		numberOfPeopleChangePopupWindow.showAtLocation((View) context.findViewById(R.id.topLevelLayout),Gravity.CENTER,0,0);
	
	}
	
	
	/**
	 * The menu item is read afresh for each branch; if it matches none of the four actions, the
	 * tap does nothing.
	 */
	public void executeTicketAction(TicketDAO ticketDAO, View justClickedView) {
		
		// Menu items: 0 = call, 1 = seat, 2 = skip, 3 = modify status
		if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_CALL_ACTION) {		
        	// Color.parseColor throws IllegalArgumentException if the configured colour string,
        	// such as "#FF8800", cannot be parsed.
        	justClickedView.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledBG()));
        	
        	// Only a first call dims the view. A ticket already called keeps full alpha, and the
        	// call request is sent in both cases so a ticket can be called again.
        	if (!ticketDAO.getTicketCalled()) {
        		// serve a ticket now
        		justClickedView.setAlpha(CALL_BUTTON_ALPHA_WHEN_DISABLED);
        	}
        	callTicketAction(ticketDAO);
		} else if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_SEAT_ACTION) { 
			// The view is dimmed before the choice is made; if the dialog's No is pressed, the
			// list is redrawn to restore it.
			justClickedView.setAlpha(BUTTON_ALPHA_WHEN_DISABLED);

			// A ticket that has been called is seated with no prompt; one never called must be
			// confirmed first.
			if (ticketDAO.getTicketCalled()) {
				seatTicketAction(ticketDAO);
			} else {
				displayConfirmSeatTicketDialog(context, justClickedView, ticketDAO);
			}
		} else if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_SKIP_ACTION) { 
			// Skip always asks first, and the view is dimmed only once Yes is pressed.
			displayConfirmSkipTicketDialog(context, justClickedView, ticketDAO);
		} else if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION) { 
			editTicketAction(ticketDAO);
		}
	}
	
	/**
	 * The dialog cannot be cancelled by back or an outside touch, so one of the two buttons must
	 * be chosen. "No" resets the top menu to call and redraws the list, so the view gets back full alpha
	 * and can be tapped again.
	 */
	public void displayConfirmSeatTicketDialog(Activity context, final View justClickedView, final TicketDAO ticketDAO) {
		// The builder and button labels use the Activity passed in, while the title and message
		// text come from this helper's own context.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		String positiveTitle = this.context.getResources().getString(R.string.confirm);
		// The label is the group's header label plus the call number, e.g. "A" and "12" give
		// "A12", and it appears twice in the message.
		String ticketLabel = TicketFacade.getInstance().getTicketGroupByPrefixId(ticketDAO.getTicketPrefix()).getTicketPrefixHeaderLabel()
						 + ticketDAO.getTicketCallNumber();
		String message = ticketLabel + " " 
						 + this.context.getResources().getString(R.string.confirm_to_seat_ticket1) 
						 + " " +  ticketLabel + " " + this.context.getResources().getString(R.string.confirm_to_seat_ticket2) + "?";
		
		builder.setTitle(positiveTitle);
		builder.setMessage(message);
		builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"NegativeButton clicked..." + which);
				dialog.dismiss();
				// The menu is reset to call before the redraw, so the row is drawn in call mode.
				TicketListHelper.this.context.resetMenuItemToCallButtonSelected();
				ticketListAdapter.notifyDataSetChanged();
			}
		});
		builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"PositiveButton clicked..." + which);
				dialog.dismiss();
				// The view was already dimmed in executeTicketAction; setting it again also covers
				// calls made from elsewhere.
				justClickedView.setAlpha(BUTTON_ALPHA_WHEN_DISABLED);
				seatTicketAction(ticketDAO);
			}
		});
		
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
	}
	
	/**
	 * Works like the seat dialog, but the label appears once in the message and Yes sends a skip
	 * request.
	 */
	public void displayConfirmSkipTicketDialog(Activity context, final View justClickedView, final TicketDAO ticketDAO) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		String positiveTitle = this.context.getResources().getString(R.string.confirm);
		String ticketLabel = TicketFacade.getInstance().getTicketGroupByPrefixId(ticketDAO.getTicketPrefix()).getTicketPrefixHeaderLabel()
						 + ticketDAO.getTicketCallNumber();
		String message = this.context.getResources().getString(R.string.confirm_to_skip_ticket) 
			 	 + " " + ticketLabel + " ?";
		
		builder.setTitle(positiveTitle);
		builder.setMessage(message);
		builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"NegativeButton clicked..." + which);
				dialog.dismiss();
				TicketListHelper.this.context.resetMenuItemToCallButtonSelected();
				ticketListAdapter.notifyDataSetChanged();
			}
		});
		builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"PositiveButton clicked..." + which);
				dialog.dismiss();
				justClickedView.setAlpha(BUTTON_ALPHA_WHEN_DISABLED);
				skipTicketAction(ticketDAO);
			}
		});
		
		// Create the dialog
		Dialog dialog = builder.create();
		// Back and outside touches are ignored, so either Yes or No must be chosen.
		dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
	}

	/**
	 * Only the alpha changes to 0.3; the view still receives clicks.
	 */
	public void disableTicketArea(RelativeLayout justClickedView) {
		justClickedView.setAlpha(BUTTON_ALPHA_WHEN_DISABLED);
	}
	
	public void enableTicketArea(RelativeLayout justClickedView) {
		// Restores the full opacity that disableTicketArea lowered.
		justClickedView.setAlpha(1.0f);
	}
	
}
