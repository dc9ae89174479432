/*
 * Turns an MQTT ticket panel JSON message into TicketDAO objects, grouped into one table per
 * configured ticket prefix, and hands them to the UI. UpdateTicketPanel serves the main screen: it
 * parses the tables and recounts tickets in WebserviceState. It then starts a task told whether
 * every table was empty. Unless the raw JSON equals the last message stored, it also queues a UI
 * refresh, saves offline HTML and may fire the first-ticket callback. notifyAdminTicketPanel does
 * the same parsing for the lock screen and fires its callback whenever any ticket is present. Both
 * methods write the shared static field that holds the raw JSON used by the duplicate check.
 */
package com.fenletor.goqueue_usherpanel.mqtt;

import android.util.Log;

import com.fenletor.goqueue_usherpanel.LockScreenActivity;
import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.helper.OfflineModeUtils;
import com.fenletor.goqueue_usherpanel.messagequeue.uirefresh.UiRefreshMessageQueueFacade;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.TableResponseDAO;
import com.fenletor.goqueue_usherpanel.model.TicketDAO;
import com.fenletor.goqueue_usherpanel.model.UpdateTicketPanelResponseDAO;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;
import com.fenletor.goqueue_usherpanel.webservice.WebServiceFacade;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

import org.json.JSONArray;
import org.json.JSONObject;

public class MQTTUIManager {

	private static final String TAG = MQTTUIManager.class.getSimpleName();
	/**
	 * Holds the raw JSON of the latest message handled by either method; UpdateTicketPanel
	 * compares it against the copy kept in WebserviceState.
	 */
	private static volatile String currentUpdateTicketPanelResponse = "";

	
	public static void UpdateTicketPanel(MainActivity mainActivity, JSONObject responseJson) {

		ConfigManager configMgr = ConfigManager.getInstance(mainActivity);
		
		UpdateTicketPanelResponseDAO responseDAO = new UpdateTicketPanelResponseDAO();
		responseDAO.setException(null);

		// Read before the count is reset below, so the first-ticket check compares this message's
		// count with the previous message's count.
		int oldNumOfTickets = WebserviceState.getInstance().getNumOfTickets(); 

		try {
			currentUpdateTicketPanelResponse = responseJson.toString();
			
        	// Prefix labels and prefix IDs are parallel arrays; the ID at the same index selects
        	// the JSON key for that group.
        	String[] ticketPrefixList = configMgr.getTicketPrefixList();
        	String[] ticketIDPrefixList = configMgr.getTicketPrefixIDList();
            // phone layout shows only the first 3 ticket groups
            if (mainActivity.getResources().getBoolean(R.bool.phLayout)) {
                String[] ticketCustomizedPrefixList = new String[3];
                String[] ticketCustomizedIDPrefixList = new String[3];
                for (int i = 0 ; i < ticketCustomizedPrefixList.length ; i++) {
                    ticketCustomizedPrefixList[i] = ticketPrefixList[i];
                    ticketCustomizedIDPrefixList[i] = ticketIDPrefixList[i];
                }
                ticketPrefixList = ticketCustomizedPrefixList;
                ticketIDPrefixList = ticketCustomizedIDPrefixList;
            }
        	
        	WebServiceFacade.getInstance(configMgr);
        	// Reset to zero, then incremented once per parsed ticket, so after a full parse it
        	// equals the ticket count of this message; a failed parse leaves a partial count.
        	WebserviceState.getInstance().setNumOfTickets(0);
        	boolean isEmptyList = true;
    		for (int i = 0 ; i < ticketPrefixList.length ; i++) {
    			// The key is KEY_table_x followed by the prefix ID. getJSONArray throws when the
    			// key is absent, which skips all later groups; tables already added stay in
    			// responseDAO.
    			JSONArray ticketList = responseJson.getJSONArray(WebServiceFacade.KEY_table_x + ticketIDPrefixList[i]);
				TableResponseDAO tableResponseDAO = new TableResponseDAO();

				// Loop through each ticket and set all Ticket DAO fields
				for (int j = 0; ticketList != null && j < ticketList.length() ; j++) {

					JSONObject ticketJSONObject = ticketList.getJSONObject(j);
					TicketDAO ticketDAO = new TicketDAO(configMgr);
					// getString and getBoolean throw when a required key such as group, ticket,
					// pax, timestamp, specialrequest or called is missing, so one malformed ticket
					// ends the whole parse.
					ticketDAO.setTicketPrefix(ticketJSONObject.getString(WebServiceFacade.KEY_group));
					ticketDAO.setTicketCallNumber(ticketJSONObject.getString(WebServiceFacade.KEY_ticket));
					ticketDAO.setNumberOfPeople(ticketJSONObject.getString(WebServiceFacade.KEY_pax));
					ticketDAO
							.setTicketCreateDateTime(ticketJSONObject
									.getString(WebServiceFacade.KEY_timestamp));
					
					
					// Seat time wins when both are present; otherwise a non-empty skip time is
					// stored in the same seated date-time field, so either outcome leaves one
					// completion time.
					if (ticketJSONObject.has(WebServiceFacade.KEY_seattime) && !ticketJSONObject.getString(WebServiceFacade.KEY_seattime).equals("")) {
						ticketDAO.setSeatedDateTime(ticketJSONObject
								.getString(WebServiceFacade.KEY_seattime));
						
					} else if (ticketJSONObject.has(WebServiceFacade.KEY_skiptime) && !ticketJSONObject.getString(WebServiceFacade.KEY_skiptime).equals("")) {
						ticketDAO.setSeatedDateTime(ticketJSONObject
								.getString(WebServiceFacade.KEY_skiptime));	
					}

					if (ticketJSONObject.has(WebServiceFacade.KEY_memberId) && !ticketJSONObject.getString(WebServiceFacade.KEY_memberId).equals("")) {
						ticketDAO.setMemberId(ticketJSONObject
								.getString(WebServiceFacade.KEY_memberId));

					} 
					ticketDAO.setSpecialRequestString(ticketJSONObject
							.getString(WebServiceFacade.KEY_specialrequest));
					// The requeue key is read only in the old server mode; in new server mode it
					// is not required.
					if (!ConfigManager.isNewServerMode) {
						ticketDAO.setTicketRequeue(ticketJSONObject
								.getString(WebServiceFacade.KEY_requeue));}
					ticketDAO.setTicketCalled(ticketJSONObject
							.getBoolean(WebServiceFacade.KEY_called));

                    // phone
					// optString returns "" when tel or counter is absent, so both are optional.
					ticketDAO.setTel(ticketJSONObject.optString(WebServiceFacade.KEY_tel));
					ticketDAO.setCounter(ticketJSONObject.optString(WebServiceFacade.KEY_counter));

					tableResponseDAO.addTicketList(ticketDAO);
					WebserviceState.getInstance().incrNumOfTickets();
					// Stays true only if no group contained any ticket.
					isEmptyList = false;

				}
				responseDAO.addTableList(tableResponseDAO);
    		}  
    		// Runs only when every group parsed; an exception jumps past it to the catch.
    		WebServiceWorkflowHelper.getInstance(mainActivity).new EmptyListWebServiceTask().execute(isEmptyList);

		} catch (Exception e) {
			Log.d(TAG, e.toString());
			// The failure is recorded but processing continues, so tables parsed before the error
			// still reach the UI below.
			responseDAO.setException(new Exception(e));
		}

		// skip the UI refresh when the response is identical to the last one
		boolean duplicateData = false;  
		// A message counts as a duplicate only when both strings are non-empty and equal; while no
		// earlier message is stored, nothing is skipped.
		if (currentUpdateTicketPanelResponse != null
				&& WebserviceState.getInstance().getLastUpdateTicketPanelResponse() != null
				&& currentUpdateTicketPanelResponse.length() > 0
				&& WebserviceState.getInstance().getLastUpdateTicketPanelResponse().length() > 0
				&& currentUpdateTicketPanelResponse.equals(WebserviceState.getInstance().getLastUpdateTicketPanelResponse())) {

			duplicateData = true;

		} 

		if (currentUpdateTicketPanelResponse != null) {
			// Stored even when parsing failed, so an identical repeat of a message that failed is
			// skipped as well.
			WebserviceState.getInstance().setLastUpdateTicketPanelResponse(currentUpdateTicketPanelResponse);
		}

		Log.d(TAG, "...debug22..." + duplicateData);

		if (!duplicateData) {
			UiRefreshMessageQueueFacade.getInstance(mainActivity).produceUiRefreshMessage(responseDAO);

			// offline mode
			Log.d(TAG, "HTML : " + OfflineModeUtils.getInstance(mainActivity).getAllTicketsAsHtmlString(responseDAO.getTableList()));
			OfflineModeUtils.getInstance(mainActivity).saveTicketPanelContentToFile(responseDAO.getTableList());
			WebserviceState.getInstance().setLastUpdateTicketPanelHtmlArray(OfflineModeUtils.getInstance(mainActivity).getAllTicketsAsHtmlArray(responseDAO.getTableList()));


			int newNumOfTickets = CommonUtils.getInstance().getTotalTicketCount(responseDAO);
			// Fires only on the exact step from 0 to 1 ticket: old 0 and new 1 triggers the
			// callback, while old 0 and new 2 does not, and a set cancel flag suppresses it.
			if (newNumOfTickets == 1 && oldNumOfTickets == 0
					&& !WebserviceState.getInstance().isCancelNext_0_to_1_case()) {
				mainActivity.notifyFirstTicketArrivedCallback();
			}
			// Cleared after every non-duplicate message, so the cancel flag suppresses at most one
			// transition; duplicate messages leave it set.
			WebserviceState.getInstance().setCancelNext_0_to_1_case(false);

		}
	}



	/**
	 * Parses the same table structure for the lock screen, but without the phone-layout cut, the
	 * ticket count, the tel and counter fields, the empty-list task or the duplicate check.
	 */
	public static void notifyAdminTicketPanel(LockScreenActivity lockScreenActivity, JSONObject responseJson) {

		ConfigManager configMgr = ConfigManager
				.getInstance(lockScreenActivity);
		
		UpdateTicketPanelResponseDAO responseDAO = new UpdateTicketPanelResponseDAO();
		responseDAO.setException(null);

		try {
			
			// Overwrites the shared raw-JSON field that UpdateTicketPanel also uses.
			currentUpdateTicketPanelResponse = responseJson.toString();
			
        	String[] ticketPrefixList = configMgr.getTicketPrefixList();
        	String[] ticketIDPrefixList = configMgr.getTicketPrefixIDList();
        	
        	WebServiceFacade.getInstance(configMgr);
        	for (int i = 0 ; i < ticketPrefixList.length ; i++) {
    			JSONArray ticketList = responseJson.getJSONArray(WebServiceFacade.KEY_table_x + ticketIDPrefixList[i]);
				TableResponseDAO tableResponseDAO = new TableResponseDAO();

				// Loop through each ticket and set all Ticket DAO fields
				for (int j = 0; ticketList != null && j < ticketList.length() ; j++) {

					JSONObject ticketJSONObject = ticketList.getJSONObject(j);
					TicketDAO ticketDAO = new TicketDAO(configMgr);
					ticketDAO.setTicketPrefix(ticketJSONObject.getString(WebServiceFacade.KEY_group));
					ticketDAO.setTicketCallNumber(ticketJSONObject.getString(WebServiceFacade.KEY_ticket));
					ticketDAO.setNumberOfPeople(ticketJSONObject.getString(WebServiceFacade.KEY_pax));
					ticketDAO
							.setTicketCreateDateTime(ticketJSONObject
									.getString(WebServiceFacade.KEY_timestamp));
					
					
					if (ticketJSONObject.has(WebServiceFacade.KEY_seattime) && !ticketJSONObject.getString(WebServiceFacade.KEY_seattime).equals("")) {
						ticketDAO.setSeatedDateTime(ticketJSONObject
								.getString(WebServiceFacade.KEY_seattime));
						
					} else if (ticketJSONObject.has(WebServiceFacade.KEY_skiptime) && !ticketJSONObject.getString(WebServiceFacade.KEY_skiptime).equals("")) {
						ticketDAO.setSeatedDateTime(ticketJSONObject
								.getString(WebServiceFacade.KEY_skiptime));	
					}

					if (ticketJSONObject.has(WebServiceFacade.KEY_memberId) && !ticketJSONObject.getString(WebServiceFacade.KEY_memberId).equals("")) {
						ticketDAO.setMemberId(ticketJSONObject
								.getString(WebServiceFacade.KEY_memberId));

					}
					ticketDAO.setSpecialRequestString(ticketJSONObject
							.getString(WebServiceFacade.KEY_specialrequest));
					if (!ConfigManager.isNewServerMode) {
						ticketDAO.setTicketRequeue(ticketJSONObject
								.getString(WebServiceFacade.KEY_requeue));
					}
					ticketDAO.setTicketCalled(ticketJSONObject
							.getBoolean(WebServiceFacade.KEY_called));

					tableResponseDAO.addTicketList(ticketDAO);

				}
				responseDAO.addTableList(tableResponseDAO);
    		} 

		} catch (Exception e) {
			Log.d(TAG, e.toString());
			responseDAO.setException(new Exception(e));
		}

		// Fires on every message that holds at least one ticket, not only on a step from 0 to 1;
		// tables parsed before a failure also count.
		if (CommonUtils.getInstance().getTotalTicketCount(responseDAO) >= 1) {
            lockScreenActivity.notifyFirstTicketArrivedCallback();
		}
	}

}
