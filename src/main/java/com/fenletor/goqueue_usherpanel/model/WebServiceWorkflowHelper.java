/*
 * Runs the usher panel's server calls on background threads and applies their results to the main
 * activity. A single helper from getInstance holds the activity, config manager and prefix arrays
 * that the inner tasks read, while the static tasks take their context from their request objects.
 * Each task starts a response with a null exception, calls one WebServiceFacade method in
 * doInBackground, records any failure as that exception, and branches on it in onPostExecute. A
 * Timer repeats the ticket panel update, and the global config task parses server JSON, saves it
 * through ConfigManager and starts icon downloads.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.webservice.WebServiceFacade;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The non-static inner task classes read the outer fields context and cm, so they must be created
 * through the shared instance. The static task classes use only static fields, their own fields,
 * or data carried in their requests.
 */
public class WebServiceWorkflowHelper {
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process; no method
	 * here clears it.
	 */
	private static WebServiceWorkflowHelper instance = null;
	/**
	 * Replaced on every getInstance call and on every timer tick. Inner tasks read it in
	 * onPostExecute, so results go to the activity most recently handed in, not necessarily the
	 * one that started the task.
	 */
	private MainActivity context = null;
	UpdateTicketPanelRequestDAO updateTicketPanelRequestDAO = null;
	/**
	 * Static, so the static task classes such as SkipAllTicketWebServiceTask share it with the
	 * instance. getInstance refills it if it is still null.
	 */
	private static ConfigManager cm = null;
	static String TAG = "WorkflowHelper :: ";	
	/**
	 * Stays null until initWorkflowConfig runs. refreshLastItemForTicketPanelUI and
	 * ReviewTicketWebServiceTask read its length, so initWorkflowConfig must be called before
	 * either of them.
	 */
	static String[] TABLE_GROUP_PREFIX;
	/**
	 * Read in parallel with TABLE_GROUP_PREFIX: ReviewTicketWebServiceTask reads index i for every
	 * i below TABLE_GROUP_PREFIX.length, so this array must be at least that long.
	 */
	static String[] TABLE_GROUP_PREFIX_ID;
	
    /**
     * Both intervals are in milliseconds: 3000 is three seconds, and 180000 is three minutes.
     */
    static int UPDATE_TICKET_PANEL_REPEAT_INTERVAL = 3000;
    static int UPDATE_TICKET_PANEL_SLOW_REPEAT_INTERVAL = 180000;
  
    /**
     * Holds only the Timer from the latest start call. stopUpdateTicketPanelAsynchronousTask can
     * cancel only the Timer held here.
     */
    Timer updateTicketPanelTimer = null;
	
	/**
	 * Private, so getInstance is the only way to obtain the helper.
	 */
	private WebServiceWorkflowHelper(MainActivity _context){
		context = _context;
		cm = ConfigManager.getInstance(_context);
		updateTicketPanelRequestDAO = new UpdateTicketPanelRequestDAO(_context);
	}
	
	/**
	 * Synchronized, so concurrent first calls build only one helper. A later call does not build a
	 * new helper; it re-points context to the activity given. For example, a call with activity A
	 * followed by a call with activity B leaves one helper whose inner tasks report to B. Any null
	 * cm or DAO is recreated from the new activity.
	 */
	public static synchronized WebServiceWorkflowHelper getInstance(MainActivity _context){
		if(instance==null){
			instance = new WebServiceWorkflowHelper(_context);
		}
		instance.context = _context;
		if(instance.cm == null){
			instance.cm = ConfigManager.getInstance(_context);
		}
		
		if(instance.updateTicketPanelRequestDAO == null){
			instance.updateTicketPanelRequestDAO = new UpdateTicketPanelRequestDAO(_context);
		}
		
		return instance;
	}
	
	/**
	 * Reads instance.cm, so getInstance must have been called first or this throws a
	 * NullPointerException. A null response still loads both prefix arrays; only the special
	 * request list is left unset.
	 */
	public static void initWorkflowConfig(GlobalAppsConfigResponse responseOfConfigInit){
		TABLE_GROUP_PREFIX = WebServiceWorkflowHelper.instance.cm.getTicketPrefixList();
		TABLE_GROUP_PREFIX_ID = WebServiceWorkflowHelper.instance.cm.getTicketPrefixIDList();
		
		if(responseOfConfigInit != null){
			SpecialRequestFacade.getInstance(cm).setSpecialRequestList(responseOfConfigInit.getSpecialRequestList());
		}
	}
	
	/**
	 * Each launcher creates a new task object. An AsyncTask can be executed only once, and a
	 * second execute on the same object throws.
	 */
	public static void callSkipAllTicketWebServiceTask(SkipTicketRequestDAO skipTicketRequestDAO){
		new SkipAllTicketWebServiceTask().execute(skipTicketRequestDAO);
	}
	
	public static void getGlobalAppsConfigFromServer(GlobalAppsConfigRequest request){
		new GetGlobalAppsConfigWebServiceTask().execute(request);
	}
	
	public static void getGlobalAppsColorFromServer(GlobalAppsCustomizationRequest request){
		new GetGlobalAppsCustomizationWebServiceTask().execute(request);
	}
	
	public static void triggerReloadReceiptTicketPanel(ReloadReceiptTicketPanelRequestDAO request){
		new ReloadReceiptTicketPanelWebServiceTask().execute(request);
	}
	
	public static void remoteReprintReceiptTicketRequest(ReprintTicketRequestDAO request){
		new RemoteReprintReceiptTicketRequestWebServiceTask().execute(request);
	}
	
	/**
	 * Returns a task that has not been started; the caller runs it with the target ImageView as
	 * its single parameter. A null drawable or a null view leaves the view unchanged, including
	 * its visibility.
	 */
	public AsyncTask<ImageView, Void, Drawable> getUpdateSpecialRequestIconAsyncTask(final SpecialRequestDAO _specialRequestDAO){
		return new AsyncTask<ImageView, Void, Drawable>(){
			private SpecialRequestDAO specialRequestDAO = _specialRequestDAO;
			private ImageView iv_viewHolder;

			@Override
			protected Drawable doInBackground(ImageView... params) {
				
				// The view is kept in a field because onPostExecute, which runs on the UI thread,
				// gets only the drawable.
				iv_viewHolder = params[0];

				// getDrawable runs on the background thread, so any loading it does stays off the
				// UI thread.
				return specialRequestDAO.getDrawable();
			}

			 @Override
			protected void onPostExecute(Drawable drawable) {
				 // Both checks are needed: with a null drawable the view keeps its current image
				 // and visibility instead of being shown empty.
				 if(drawable != null && iv_viewHolder != null){
						iv_viewHolder.setImageDrawable(drawable);
						iv_viewHolder.setVisibility(View.VISIBLE);
				 }
			}					
			
		};
	}
	
	/**
	 * Keeps nothing from the facade call. The response carries only the exception, and the only
	 * reaction is the "Disconnected from server" message on failure.
	 */
	public class UpdateTicketPanelWebServiceTask extends AsyncTask<UpdateTicketPanelRequestDAO, Void, UpdateTicketPanelResponseDAO>{

		@Override
		protected UpdateTicketPanelResponseDAO doInBackground(UpdateTicketPanelRequestDAO... params) {
		
			UpdateTicketPanelResponseDAO responseDAO = new UpdateTicketPanelResponseDAO();
			responseDAO.setException(null);
			
			UpdateTicketPanelRequestDAO request = params[0];
			
			// Uses the getInstance overload that takes the config manager, where most other tasks
			// call getInstance() and then setConfigManager.
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance(cm);
			try{
				webServiceFacade.getUpdateTicketPanel(request);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				// The caught exception is wrapped in a new Exception. onPostExecute checks only
				// that the exception is non-null, not its type.
				responseDAO.setException(new Exception(e));
			}

			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(UpdateTicketPanelResponseDAO responseDAO) {
			if(responseDAO.getException()!=null){
				CommonUtils.getInstance(context).appendErrorMsg(context, "Disconnected from server");
			}
			responseDAO.getException();	
		}
		
	}
	
	/**
	 * Copies server ticket lists into the matching ticket groups by position, then redraws. The
	 * loop is bounded by the prefix count and by the group count, and it copies a table only when
	 * that table exists with a non-null ticket list and the group at that index is non-null. For
	 * example, with 4 prefixes, 3 groups and 2 tables, indexes 0 and 1 are copied, index 2 is
	 * skipped for lack of a table, and the loop breaks at 3. Groups that are skipped keep their
	 * previous lists.
	 */
	public void refreshLastItemForTicketPanelUI(UpdateTicketPanelResponseDAO updateTicketPanelResponseDAO){

		Log.d(TAG, "refreshTicketPanelUI...1");
		for(int j=0 ; j< TABLE_GROUP_PREFIX.length ; j++){
			// This break keeps get(j) on the group list inside its bounds when there are fewer
			// groups than prefixes.
			if(j >= TicketFacade.getInstance().getTicketGroupList().size()){
				break;
			}
			Log.d(TAG, "refreshTicketPanelUI..." + j);
			
			if(updateTicketPanelResponseDAO.getTableList()!=null && updateTicketPanelResponseDAO.getTableList().size() > j){
				TableResponseDAO tableResponseDAO = updateTicketPanelResponseDAO.getTableList().get(j);
				if(tableResponseDAO.getTicketList()!=null){
					if(TicketFacade.getInstance().getTicketGroupList().get(j)!=null){
						TicketFacade.getInstance().getTicketGroupList().get(j).setTicketList(tableResponseDAO.getTicketList());
					}
				}
			}
		}
		
		Log.d(TAG, "refreshTicketPanelUI...A");
		// Update tables UI from lists of DAO
		context.refreshTables();
		Log.d(TAG, "refreshTicketPanelUI...B");

	}
	
	
	/**
	 * Fast polling, every 3000 ms.
	 */
	public void startUpdateTicketPanelAsynchronousTask(MainActivity _context) {		
		startUpdateTicketPanelAsynchronousTask(_context, UPDATE_TICKET_PANEL_REPEAT_INTERVAL);
	}
	
	/**
	 * Slow polling, every 180000 ms; otherwise the same as the fast variant.
	 */
	public void startSlowUpdateTicketPanelAsynchronousTask(MainActivity _context) {		
		startUpdateTicketPanelAsynchronousTask(_context, UPDATE_TICKET_PANEL_SLOW_REPEAT_INTERVAL);
	}
	
    /**
     * Creates a new Timer on every call and overwrites updateTicketPanelTimer. To switch between
     * fast and slow polling, call stopUpdateTicketPanelAsynchronousTask first, because the field
     * keeps only the newest Timer.
     */
    public void startUpdateTicketPanelAsynchronousTask(final MainActivity _context, final int REPEAT_INTERVAL) {        
		
        // schedule task
        updateTicketPanelTimer = new Timer();
        
        TimerTask updateTicketPanelTask = new TimerTask () {
        	
            @Override
            public void run () {
                   	try{
                   		// Runs on the Timer thread and resets the shared context to this call's
                   		// activity on every tick.
                   		context = _context;
                   		
                   		// A fresh task and a fresh request DAO are built on every tick, because a
                   		// single AsyncTask cannot be executed twice.
                   		new WebServiceWorkflowHelper.UpdateTicketPanelWebServiceTask().execute(new UpdateTicketPanelRequestDAO(_context));

                   	}catch (Exception e) {
                   		Log.d(TAG, e.toString());
                   	}
            }
        };
        
        // A delay of 0 gives an immediate first update. The period then repeats with fixed delay:
        // with 3000, ticks come at about 0 s, 3 s, 6 s and so on.
        updateTicketPanelTimer.schedule(updateTicketPanelTask, 0l, REPEAT_INTERVAL);
        
    }
    
	
    /**
     * Cancelling stops future ticks only; tasks already started still finish. Setting the field to
     * null makes a second call do nothing.
     */
    public void stopUpdateTicketPanelAsynchronousTask() {
    	if(updateTicketPanelTimer != null){
        	updateTicketPanelTimer.cancel();
    		updateTicketPanelTimer = null;
    	}
    }
	
	/**
	 * On success the menu is put back to the call button. On failure the only reaction is the log
	 * line written in doInBackground.
	 */
	public class SeatTicketWebServiceTask extends AsyncTask<SeatTicketRequestDAO, Void, SeatTicketReponseDAO>{

		@Override
		protected SeatTicketReponseDAO doInBackground(SeatTicketRequestDAO... params) {
		
			SeatTicketReponseDAO responseDAO = new SeatTicketReponseDAO();
			responseDAO.setException(null);
			
			SeatTicketRequestDAO request = params[0];
			
			// The facade is obtained through getInstance(), and the config manager is set again
			// before every call.
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			try{
				Log.d(TAG, "...1");
				webServiceFacade.getSeatTicketRequest(request);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));

			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(SeatTicketReponseDAO responseDAO) {
			if(responseDAO.getException()==null){
				context.resetMenuItemToCallButtonSelected(); 
			}
				
		}
		
	}
	
	/**
	 * On success this resets the menu to the call button, the same as SeatTicketWebServiceTask.
	 * Its failure branch only writes two log lines.
	 */
	public class CallTicketWebServiceTask extends AsyncTask<CallTicketRequestDAO, Void, CallTicketResponseDAO>{

		@Override
		protected CallTicketResponseDAO doInBackground(CallTicketRequestDAO... params) {
		
			CallTicketResponseDAO responseDAO = new CallTicketResponseDAO();
			responseDAO.setException(null);
			
			CallTicketRequestDAO requestDAO = params[0];
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			
			try{

				Log.d(TAG, "...1");
				webServiceFacade.getCallTicketRequest(requestDAO);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));

			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(CallTicketResponseDAO responseDAO) {

			if(responseDAO.getException()==null){
				context.resetMenuItemToCallButtonSelected(); 
			
			}else{
				Log.d(TAG, "before Toast");
				Log.d(TAG, "after Toast");
			}
				
		}
		
		
	}
	
	/**
	 * On success this resets the menu to the call button. Its failure branch only writes two log
	 * lines.
	 */
	public class SkipTicketWebServiceTask extends AsyncTask<SkipTicketRequestDAO, Void, SkipTicketResponseDAO>{

		@Override
		protected SkipTicketResponseDAO doInBackground(SkipTicketRequestDAO... params) {
		
			SkipTicketResponseDAO responseDAO = new SkipTicketResponseDAO();
			responseDAO.setException(null);
			
			SkipTicketRequestDAO request = params[0];
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			
			
			try{
				Log.d(TAG, "...1");
				webServiceFacade.getSkipTicketRequest(request);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));

			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(SkipTicketResponseDAO responseDAO) {
			
			if(responseDAO.getException()==null){	
				context.resetMenuItemToCallButtonSelected(); 
			}else{
				Log.d(TAG, "before Toast");
				Log.d(TAG, "after Toast");
			}
				
		}
		
		
	}
	
	/**
	 * Static, so it has no outer context. The request is kept in a field, and onPostExecute takes
	 * the context for its toast or error message from that request.
	 */
	public static class SkipAllTicketWebServiceTask extends AsyncTask<SkipTicketRequestDAO, Void, SkipTicketResponseDAO>{

		SkipTicketRequestDAO request = null;
		
		@Override
		protected SkipTicketResponseDAO doInBackground(SkipTicketRequestDAO... params) {
		
			SkipTicketResponseDAO responseDAO = new SkipTicketResponseDAO();
			responseDAO.setException(null);
			
			// Stored in a field, not a local variable, because onPostExecute reads it on the UI
			// thread.
			request = params[0];
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			// Uses the static cm shared with the helper. That field is null until a helper has
			// been created, and this task does not create one.
			webServiceFacade.setConfigManager(cm);
			
			
			try{
				Log.d(TAG, "...1");
				webServiceFacade.getSkipAllTicketRequest(request);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));

			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(SkipTicketResponseDAO responseDAO) {
			
			if(responseDAO.getException()==null){	
				// A request without a context produces no feedback at all, on either outcome.
				if(request.getContext() != null){
					CommonUtils.getInstance().printToast(request.getContext(),
							request.getContext().getResources().getString(R.string.skip_all_ticket_success));
				}
			}else{
				if(request.getContext() != null){
					LogWriter.getInstance().appendErrorToLog(responseDAO.getException().toString());
					// The request's context is cast to Activity, so a non-Activity context would
					// throw here.
					CommonUtils.getInstance().appendErrorMsg((Activity) request.getContext(),
							request.getContext().getResources().getString(R.string.skip_all_ticket_failed));
				}
			}
				
		}
		
		
	}
	
	/**
	 * Parses the server's global config into a response, saves it through ConfigManager on
	 * success, and then releases the start-up activity. The success flag in WebserviceState is
	 * false for the whole call and becomes true only after every field has parsed.
	 */
	public static class GetGlobalAppsConfigWebServiceTask extends AsyncTask<GlobalAppsConfigRequest, Void, GlobalAppsConfigResponse>{

		GlobalAppsConfigRequest request;
		/**
		 * This field hides the outer static cm inside the task. It is taken from the request's
		 * start-up activity, so the task works before any helper exists.
		 */
		ConfigManager cm;

		@Override
		protected GlobalAppsConfigResponse doInBackground(GlobalAppsConfigRequest... params) {
			Log.d(TAG, "GlobalAppsConfigResponse :  1");
			// Reset first, so anything reading the flag during the call sees no success yet.
			WebserviceState.getInstance().setGetGlobalAppsConfigSuccess(false);
			request = params[0];
			GlobalAppsConfigResponse responseDAO = new GlobalAppsConfigResponse();
			JSONObject jsonObject = null;

			responseDAO.setException(null);
			cm = ConfigManager.getInstance(request.getStartUpActivity());
			
			// init the directory if not already has one
			CommonUtils.getInstance().checkToMkDirIfNotExists(ConfigManager.LOCAL_SPECIALREQUEST_DIR);
			
			Log.d(TAG, "GlobalAppsConfigResponse :  2");
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			try{

				// org.json getString, getBoolean and getInt throw when a key is missing or has the
				// wrong type. Any missing required key therefore aborts the parse at that point:
				// fields set before it stay filled, later ones stay empty, and the success flag
				// stays false.
				jsonObject = webServiceFacade.getAppsGlobalConfig(request);
				
				Log.d(TAG, "GlobalAppsConfigResponse :  3");
				
				// store information to responseDAO
				
				responseDAO.setShopCode(jsonObject.getString(WebServiceFacade.KEY_globalConfig_shopcode));
				Log.d(TAG, "ShopCode : " + responseDAO.getShopCode());
				responseDAO.setShopAddress(jsonObject.getString(WebServiceFacade.KEY_globalConfig_shopaddress));
				Log.d(TAG, "ShopAddress : " + responseDAO.getShopAddress());
				responseDAO.setShopAddressEN(jsonObject.getString(WebServiceFacade.KEY_globalConfig_shopaddress_en));
				Log.d(TAG, "ShopAddressEN : " + responseDAO.getShopAddressEN());
				responseDAO.setPrinterIp(jsonObject.getString(WebServiceFacade.KEY_globalConfig_printerip));
				Log.d(TAG, "PrinterIp : " + responseDAO.getPrinterIp());
				responseDAO.setServerIp(jsonObject.getString(WebServiceFacade.KEY_globalConfig_serverip));
				Log.d(TAG, "ServerIp : " + responseDAO.getServerIp());
				responseDAO.setMaxRequest(jsonObject.getString(WebServiceFacade.KEY_globalConfig_maxrequest));
				Log.d(TAG, "MaxRequest : " + responseDAO.getMaxRequest());
				responseDAO.setMaxRequestMsg(jsonObject.getString(WebServiceFacade.KEY_globalConfig_maxrequestmsg));
				Log.d(TAG, "MaxRequestMsg : " + responseDAO.getMaxRequestMsg());
				responseDAO.setPaxWarning(jsonObject.getString(WebServiceFacade.KEY_globalConfig_paxwarning));
				Log.d(TAG, "PaxWarning : " + responseDAO.getPaxWarning());
				responseDAO.setPaxWarningMsg(jsonObject.getString(WebServiceFacade.KEY_globalConfig_paxwarningmsg));
				Log.d(TAG, "PaxWarningMsg : " + responseDAO.getPaxWarningMsg());
				responseDAO.setPaxWarningMsgEN(jsonObject.getString(WebServiceFacade.KEY_globalConfig_paxwarningmsg_en));
				Log.d(TAG, "PaxWarningMsgEN : " + responseDAO.getPaxWarningMsgEN());
				responseDAO.setAdminPassword(jsonObject.getString(WebServiceFacade.KEY_globalConfig_password));
			
				responseDAO.setLockscreenPassword(jsonObject.getString(WebServiceFacade.KEY_globalConfig_lockscreen_password)); 
				
				responseDAO.setClientsettingsPassword(jsonObject.getString(WebServiceFacade.KEY_globalConfig_clientsettings_password)); 
				
				responseDAO.setSkipallPassword(jsonObject.getString(WebServiceFacade.KEY_globalConfig_skipall_password)); 
				
				responseDAO.setUshersettingsPassword(jsonObject.getString(WebServiceFacade.KEY_globalConfig_ushersettings_password)); 
				
				responseDAO.setUshersettingsCallNumber(jsonObject.getString(WebServiceFacade.KEY_globalConfig_ushersettings_CallNumber)); 
				Log.d(TAG, "UshersettingsCallNumber : " + responseDAO.getUshersettingsCallNumber());
				
				responseDAO.setUshersettingsScreenSaver(jsonObject.getString(WebServiceFacade.KEY_globalConfig_ushersettings_ScreenSaver)); 
				Log.d(TAG, "UshersettingsScreenSaver : " + responseDAO.getUshersettingsScreenSaver());
				
				responseDAO.setQueueInterruptable(jsonObject.getBoolean(WebServiceFacade.KEY_globalConfig_queue_interruptable)); 
				Log.d(TAG, "QueueInterruptable : " + responseDAO.getQueueInterruptable());
				
				responseDAO.setBackupIp(jsonObject.getString(WebServiceFacade.KEY_globalConfig_backupip));
				
				// A true useClientPrint value is stored as "c", and false as "u".
				responseDAO.setPrintFrom(jsonObject.getBoolean("useClientPrint") ? "c":"u");
				
				responseDAO.setPrinterAlwaysOpen(jsonObject.getBoolean(WebServiceFacade.KEY_globalConfig_printer_always_open));
				
				// Keeps only the first character, upper-cased: a value such as "client" becomes
				// "C". An empty value makes substring throw, which fails the whole parse.
				responseDAO.setSoundFromClient(jsonObject.getString(WebServiceFacade.KEY_globalConfig_sound_from).substring(0,1).toUpperCase());
				
				responseDAO.setListNumPerPage(jsonObject.getInt(WebServiceFacade.KEY_globalConfig_list_num));
				
				responseDAO.setReviewNumPerPage(jsonObject.getInt(WebServiceFacade.KEY_globalConfig_review_num));
				
				/*
				 * counter
				 */
				JSONObject jsonObject_counter = jsonObject.optJSONObject(WebServiceFacade.KEY_globalConfig_counter);
				// The counter block is optional because optJSONObject returns null when it is
				// absent. Inside the block, however, the counter list key is required.
				if(jsonObject_counter != null){
					JSONArray jsonArray_counter_list = jsonObject_counter.getJSONArray(WebServiceFacade.KEY_globalConfig_counter_list);
					String preSelectedCounter = cm.getCounter();
					String firstCounter = "";
					boolean preSelectedCounterExisted = false;
					List<String> counterList = new ArrayList<String>(); 
					for(int i=0;i<jsonArray_counter_list.length();i++){
						String counterName = jsonArray_counter_list.getString(i);
						counterList.add(counterName);
						if(i==0){
							firstCounter = counterName;
						}
						// The stored counter is compared with the name as plain text.
						if(counterName.equals(preSelectedCounter)){
							preSelectedCounterExisted = true;
						}
					}
					responseDAO.setCounterList(counterList);
					// If the stored counter is not in the server list, the first entry is saved in
					// its place. For example, a list ["A","B"] with "C" stored saves "A". An empty
					// list leaves firstCounter as "", and "" is saved.
					if(!preSelectedCounterExisted){
						cm.saveCounter(firstCounter);
					}
				}
				
				/*
				 * Queue Type
				 */
				
				JSONArray jsonArray_queuetype 	= jsonObject.getJSONArray(WebServiceFacade.KEY_globalConfig_queuetype);				
				for(int i=0;i<jsonArray_queuetype.length();i++){
					JSONObject jsonObject_queuetype = jsonArray_queuetype.getJSONObject(i);
					
					// initialize
					TicketGroupRangeDAO ticketGroupRangeDAO = new TicketGroupRangeDAO(request.getStartUpActivity());
					// The prefix ID is the array position as a string, "0", "1" and so on. It does
					// not come from the JSON.
					ticketGroupRangeDAO.setPrefixID(""+i);
					ticketGroupRangeDAO.setPrefixLabel(jsonObject_queuetype.getString(WebServiceFacade.KEY_globalConfig_prefix));
					ticketGroupRangeDAO.setQueueLabel(jsonObject_queuetype.getString(WebServiceFacade.KEY_globalConfig_label));
					ticketGroupRangeDAO.setMin		 (jsonObject_queuetype.getString(WebServiceFacade.KEY_globalConfig_min));
					ticketGroupRangeDAO.setMax		 (jsonObject_queuetype.getString(WebServiceFacade.KEY_globalConfig_max));
					// optString returns "" when category is absent, so category is the only queue
					// type field that may be left out.
					ticketGroupRangeDAO.setCategory  (jsonObject_queuetype.optString(WebServiceFacade.KEY_globalConfig_category));
					
					responseDAO.getQueueTypeList().add(ticketGroupRangeDAO);

					Log.d(TAG, "ticketGroupRangeDAO : " + ticketGroupRangeDAO.getPrefixID() + " -- " + ticketGroupRangeDAO.getMin() + " -- " + ticketGroupRangeDAO.getMax()  + " -- " + ticketGroupRangeDAO.getDescription());
				}
				
				
				/*
				 * Special Request
				 */				
				JSONArray jsonArray_specialrequest 	= jsonObject.getJSONArray(WebServiceFacade.KEY_globalConfig_specialrequest);				
				for(int i=0;i<jsonArray_specialrequest.length();i++){
					String specialrequestName = jsonArray_specialrequest.getString(i);
					
					// initialize
					SpecialRequestDAO specialRequestDAO = new SpecialRequestDAO(cm);
					// Special request IDs are likewise positions as strings, so reordering the
					// server list changes which ID each title gets.
					specialRequestDAO.setSpecialRequestID(""+i);
					specialRequestDAO.setSpecialRequestTitle(specialrequestName);
					
					responseDAO.getSpecialRequestList().add(specialRequestDAO);
					
					// download when the local file is missing or older than allowed
					boolean localExist = CommonUtils.getInstance().isFileExist(specialRequestDAO.getSpecialRequestLocalPath());
					// Missing icons, and icons older than NUM_OF_DAYS_TO_RE_DOWNLOAD_FILE days, are
					// re-fetched.
					if(!localExist || CommonUtils.getInstance().isFileOlderThan(specialRequestDAO.getSpecialRequestLocalPath(), ConfigManager.NUM_OF_DAYS_TO_RE_DOWNLOAD_FILE)){
						Log.d(TAG, "file not exists OR too old, need download...");
						
						DownloadUrlRequest downloadUrlRequest = new DownloadUrlRequest();
						downloadUrlRequest.setRemoteFullURLPath(specialRequestDAO.getSpecialRequestURL());
						downloadUrlRequest.setLocalFullDestinationPath(specialRequestDAO.getSpecialRequestLocalPath());
						Log.d(TAG, "RemoteFullURLPath : " + downloadUrlRequest.getRemoteFullURLPath());
						Log.d(TAG, "LocalFullDestinationPath : " + downloadUrlRequest.getLocalFullDestinationPath());
						// Each icon download runs as its own task, so the config parse does not
						// wait for downloads. The no-argument constructor leaves curModifiedDate
						// at -1, which forces a download.
						new AsnycDownloadUrlWebServiceTask().execute(downloadUrlRequest);

					}else{
						Log.d(TAG, "file [ " + specialRequestDAO.getSpecialRequestLocalPath() + " ] ALREADY exists, no need download...");
						
					}
					
				}
								
				// Reached only after every required field has parsed. The response is published to
				// WebserviceState together with the flag.
				WebserviceState.getInstance().setGetGlobalAppsConfigSuccess(true);				
				WebserviceState.getInstance().setGlobalAppsConfigResponse(responseDAO);
				
			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));
				
				WebserviceState.getInstance().setGetGlobalAppsConfigSuccess(false);
				
			}finally{

				// Runs on every outcome. If the facade call threw, jsonObject is still null, and
				// the resulting exception falls back to "default"; a missing layout key does the
				// same.
				try{
					String layout = jsonObject.getString(WebServiceFacade.KEY_globalConfig_layout);
					responseDAO.setLayout(layout);
				}catch(Exception e){
					responseDAO.setLayout("default");
				}
			
				// Config is saved only on full success, so a failed parse never overwrites the
				// stored settings.
				if(WebserviceState.getInstance().isGetGlobalAppsConfigSuccess())
					cm.initGlobalConfig(responseDAO);
				
				WebserviceState.getInstance().setLastUpdateTicketPanelResponse("");  // reset last update ticket panel response
				
				// Placed in finally, so the start-up activity is notified on success and on
				// failure alike.
				request.getStartUpActivity().notifyConfigLock();
				
			}
			
			
			return responseDAO;
			
		}

		
		@Override
		protected void onPostExecute(GlobalAppsConfigResponse responseDAO) {
			
			if(responseDAO.getException() != null){
				LogWriter.getInstance().appendErrorToLog(responseDAO.getException().toString());
				// On failure the raw exception text is shown to the user as a toast, after being
				// written to the error log.
				CommonUtils.getInstance().printToast(request.getStartUpActivity(),
						responseDAO.getException().toString());
			}		
				
		}
		
	}
	
	/**
	 * Loads UI colours and labels from the server. Failures are absorbed: the catch stores
	 * defaults and leaves the exception null, so the toast in onPostExecute is not reached by a
	 * network or parse failure.
	 */
	public static class GetGlobalAppsCustomizationWebServiceTask extends AsyncTask<GlobalAppsCustomizationRequest, Void, GlobalAppsCustomizationResponse>{

		GlobalAppsCustomizationRequest request;
		ConfigManager cm;

		@Override
		protected GlobalAppsCustomizationResponse doInBackground(GlobalAppsCustomizationRequest... params) {
			
			request = params[0];
			GlobalAppsCustomizationResponse responseDAO = new GlobalAppsCustomizationResponse();

			responseDAO.setException(null);
			cm = ConfigManager.getInstance(request.getStartUpActivity());
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			try{

				JSONObject jsonObject = webServiceFacade.getAppsGlobalCustomization(request);
				JSONObject jsonObject_section = null;
				
				// store information to responseDAO				
				
				/*
				 * menuItemCalled
				 */				
				jsonObject_section = jsonObject.getJSONObject(WebServiceFacade.KEY_globalCustomization_menuitemcalled);
				responseDAO.setMenuItemCalledBG(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_background));
				responseDAO.setMenuItemCalledFont(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_font));
				
				/*
				 * buttons_default
				 */				
				jsonObject_section = jsonObject.getJSONObject(WebServiceFacade.KEY_globalCustomization_buttons_default);
				responseDAO.setButtonsDefaultBG(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_background));
				responseDAO.setButtonsDefaultFont(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_font));
				
				/*
				 * button_selected
				 */				
				jsonObject_section = jsonObject.getJSONObject(WebServiceFacade.KEY_globalCustomization_button_selected);
				responseDAO.setButtonSelectedBG(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_background));
				responseDAO.setButtonSelectedFont(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_font));
			
				/*
				 * num_of_ppl_field
				 */				
				jsonObject_section = jsonObject.getJSONObject(WebServiceFacade.KEY_globalCustomization_num_of_ppl_field);
				responseDAO.setNumOfPplFieldTop(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_top));
				responseDAO.setNumOfPplFieldBottom(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_bottom));
				
				/*
				 * number_button
				 */				
				jsonObject_section = jsonObject.getJSONObject(WebServiceFacade.KEY_globalCustomization_number_button);
				responseDAO.setNumberButtonTop(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_top));
				responseDAO.setNumberButtonBottom(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_bottom));
				

				/*
				 * background & font
				 */
				responseDAO.setBackground(jsonObject.getString(WebServiceFacade.KEY_globalCustomization_background));
				responseDAO.setFont      (jsonObject.getString(WebServiceFacade.KEY_globalCustomization_font));
				
				/*
				 * queuegroup
				 */				
				JSONArray jsonArray_section = jsonObject.getJSONArray(WebServiceFacade.KEY_globalCustomization_queuegroup);				
				// Adds one background and one font per queue group, in server order. If a later
				// section then fails, the entries already added remain in these lists.
				for(int i=0;i<jsonArray_section.length();i++){
					jsonObject_section = jsonArray_section.getJSONObject(i);
					
					responseDAO.getQueueGroupBG().add(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_background));
					responseDAO.getQueueGroupFont().add(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_font));
				}
				

				/*
				 * ticket
				 */				
				jsonObject_section = jsonObject.getJSONObject(WebServiceFacade.KEY_globalCustomization_ticket);
				responseDAO.setTicketHeight(jsonObject_section.getInt(WebServiceFacade.KEY_globalCustomization_ticketHeight));
				responseDAO.setTicketNoZh(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_ticketNoZh));
				responseDAO.setTicketNoEn(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_ticketNoEn));
				responseDAO.setNumOfPplZh(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_numOfPplZh));
				responseDAO.setNumOfPplEn(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_numOfPplEn));
				responseDAO.setAlertZh(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_alertZh));
				responseDAO.setAlertEn(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_alertEn));
				responseDAO.setExpiredZh(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_expiredZh));
				responseDAO.setExpiredEn(jsonObject_section.getString(WebServiceFacade.KEY_globalCustomization_expiredEn));
				
				WebserviceState.getInstance().setGlobalAppsCustomizationResponse(responseDAO);
				
			}catch(Exception e){
				// Only these twelve colours get defaults. The queue group lists and the ticket
				// section keep whatever was parsed before the failure, or stay empty.
				responseDAO.setMenuItemCalledBG			("#00FF00");
				responseDAO.setMenuItemCalledFont		("#000000");
				responseDAO.setButtonsDefaultBG			("#990000");
				responseDAO.setButtonsDefaultFont		("#FFFFFF");
				responseDAO.setButtonSelectedBG			("#FFFF00");
				responseDAO.setButtonSelectedFont		("#000000");
				responseDAO.setNumOfPplFieldTop			("#B00000");
				responseDAO.setNumOfPplFieldBottom		("#FF0000");
				responseDAO.setNumberButtonTop			("#BF2F2C");
				responseDAO.setNumberButtonBottom		("#461111");
				responseDAO.setBackground				("#FFFFFF");
				responseDAO.setFont						("#000000");
				
				WebserviceState.getInstance().setGlobalAppsCustomizationResponse(responseDAO);
				
			}
			
			
			return responseDAO;
			
		}

		
		@Override
		protected void onPostExecute(GlobalAppsCustomizationResponse responseDAO) {
			
			if(responseDAO.getException() != null){
				CommonUtils.getInstance().printToast(request.getStartUpActivity(),
						responseDAO.getException().toString());
			}		
				
		}
		
	}
	
	
	/**
	 * Downloads a URL to a local file, retrying on failure, then runs the request's optional
	 * callbacks. The callbacks run in the background on success and again on the UI thread.
	 */
	public static class AsnycDownloadUrlWebServiceTask extends AsyncTask<DownloadUrlRequest, Void, DownloadUrlResponse>{
		DownloadUrlRequest downloadUrlRequest;
		File file;		
		InputStream is;
		/**
		 * -1 means download unconditionally. Any other value is a timestamp that the server's
		 * Last-Modified must exceed before a download happens.
		 */
		long curModifiedDate = -1;
		
		public AsnycDownloadUrlWebServiceTask(){
			
		}
		
		/**
		 * Use this constructor to download only when the remote file is newer than a known
		 * modification time.
		 */
		public AsnycDownloadUrlWebServiceTask(long _curModifiedDate){
			curModifiedDate = _curModifiedDate;
		}
		
		@Override
		protected DownloadUrlResponse doInBackground(DownloadUrlRequest... params) {

			downloadUrlRequest = params[0];

			int retry_time = 0;
			DownloadUrlResponse responseDAO = null;
			do{
				// Each attempt gets a fresh response, so an exception from a failed attempt does
				// not carry over into a later success.
				responseDAO = new DownloadUrlResponse();
				responseDAO.setException(null);
			
			    int count;
			    
			    FileOutputStream fos = null;
			    InputStream is = null;
			    
				try{
					
				    URL url = new URL(downloadUrlRequest.getRemoteFullURLPath());
				    URLConnection conection = url.openConnection();
				    // These 10000 ms timeouts apply to the one connection, which gives Last-Modified
				    // and then the body.
				    conection.setConnectTimeout(10000);
				    conection.setReadTimeout(10000);
			        conection.connect();
			        
			        // URLConnection.getLastModified returns 0 when the header is absent, so with a
			        // given date of 0 or more such a server never triggers a download. Example: a
			        // date of 1000 with a server value of 2000 downloads, while a server value of
			        // 0 skips. A skip still counts as success, with no local path set, and the
			        // callbacks still run.
			        boolean bNeedDownload = (curModifiedDate == -1 || conection.getLastModified() > curModifiedDate);

			        if (bNeedDownload) {
				        conection.getContentLength();

				        is = new BufferedInputStream(conection.getInputStream());
				        
						// FileOutputStream replaces any existing file, so a retry rewrites the
						// destination from the start.
						fos = new FileOutputStream(downloadUrlRequest.getLocalFullDestinationPath());
				        
					    byte data[] = new byte[1024];
	
					    // Copies in 1024-byte chunks until read returns -1 at end of stream,
					    // writing only the count actually read.
					    while ((count = is.read(data)) != -1) {
					        fos.write(data, 0, count);
					    }

						responseDAO.setLocalFullDestinationPath(downloadUrlRequest.getLocalFullDestinationPath());
			        }                
								
				}catch(Exception e){
					responseDAO.setException(e);
					Log.d(TAG, responseDAO.getException().toString());
					retry_time++;

				}finally{
					
					// Flush and close are guarded separately, so a failed flush still lets the
					// stream be closed.
					if(fos!=null){
						try {
							fos.flush();
						} catch (IOException e) {
							Log.d(TAG, e.toString());
						}
					}
	
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e) {
							Log.d(TAG, e.toString());
						}
					}

					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							Log.d(TAG, e.toString());
						}
					}
					
				}
				
				// A null exception means this attempt succeeded, whether or not a download was
				// needed, so retrying stops.
				if(responseDAO.getException() == null){
					Log.d(TAG, "finished to download..." + responseDAO.getLocalFullDestinationPath());
					break;
				}

				// retry_time goes up once per failed attempt and the loop stops once it passes
				// DOWNLOAD_RETRY_COUNT (6).
				// That allows seven attempts in all, run back to back with no pause between them.
				if(retry_time > ConfigManager.DOWNLOAD_RETRY_COUNT){
					Log.d(TAG, "MAX RETRY COUNT REACHED !!!..." + responseDAO.getLocalFullDestinationPath());
					break;
				}
				
				Log.d(TAG, "retrying to download..." + responseDAO.getLocalFullDestinationPath());
				
			}while(true);

			// The background callback runs on this worker thread before the result is returned,
			// and only after a successful attempt.
			if(responseDAO.getException() == null && downloadUrlRequest.getDownloadUrlPostExecute() != null){
				downloadUrlRequest.getDownloadUrlPostExecute().executeBackground();
			}

            
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(DownloadUrlResponse responseDAO) {
			
			// The foreground half runs on the UI thread under the same condition, so it always
			// follows executeBackground.
			if(responseDAO.getException() == null && downloadUrlRequest.getDownloadUrlPostExecute() != null){
				downloadUrlRequest.getDownloadUrlPostExecute().executeForeground();
			}

		}
		
	}
	
	/**
	 * Uploads one log file and reports nothing back. Failures only reach the debug log, and there
	 * is no onPostExecute.
	 */
	public static class AsyncUploadLogFileTask extends AsyncTask<File, Void, Void>{
		
		@Override
		protected Void doInBackground(File... params) {
		
			File log_file = params[0];
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();

			try{

				webServiceFacade.uploadLogFile(log_file);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				
			}
			return null;
			
		}
		
		
	}
	
	/**
	 * Fetches tickets for review and builds one table per prefix, in TABLE_GROUP_PREFIX order.
	 * onPostExecute then picks either one table or all tables and hands the result to the
	 * activity.
	 */
	public class ReviewTicketWebServiceTask extends AsyncTask<ReviewTicketsRequestDAO, Void, ReviewTicketsResponseDAO>{

		@Override
		protected ReviewTicketsResponseDAO doInBackground(ReviewTicketsRequestDAO... params) {
		
			ReviewTicketsRequestDAO requestDAO = params[0];
			
			ReviewTicketsResponseDAO responseDAO = new ReviewTicketsResponseDAO();
			responseDAO.setException(null);
			// The group and column from the request are copied into the response, because
			// onPostExecute sees only the response.
			responseDAO.setTicketGroupDAO(requestDAO.getTicketGroupDAO());
			responseDAO.setTicketPrefixHeaderId(requestDAO.getTicket_column());
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			
			try{
				JSONObject response  = webServiceFacade.getReviewTicketsRequest(requestDAO);
				
				for(int i=0;i<TABLE_GROUP_PREFIX.length;i++){
					JSONArray jsonArray = null;
					// The key is KEY_table_x followed by the prefix ID. getJSONArray throws when a
					// table is missing, which fails the whole review, not just that table.
					jsonArray = response.getJSONArray(WebServiceFacade.KEY_table_x + TABLE_GROUP_PREFIX_ID[i]);
					TableResponseDAO tableResponseDAO = new TableResponseDAO();
										
					for(int j=0; jsonArray != null && j<jsonArray.length(); j++){
						JSONObject jsonObj = jsonArray.getJSONObject(j);
						
						TicketDAO ticketDAO = new TicketDAO(cm);
						ticketDAO.setTicketPrefix(jsonObj.getString(WebServiceFacade.KEY_group));
						ticketDAO.setTicketCallNumber(jsonObj.getString(WebServiceFacade.KEY_ticket));
						ticketDAO.setNumberOfPeople(jsonObj.getString(WebServiceFacade.KEY_pax));
						ticketDAO.setTicketCreateDateTime(jsonObj.getString(WebServiceFacade.KEY_timestamp));
						ticketDAO.setTicketCalled(Boolean.valueOf(jsonObj.getBoolean(WebServiceFacade.KEY_called)));		
						ticketDAO.setTicketSeated(Boolean.valueOf(jsonObj.getBoolean(WebServiceFacade.KEY_seated)));
						// Optional fields are set only when present and non-empty, so an empty
						// string leaves the DAO's existing value.
						if(jsonObj.has(WebServiceFacade.KEY_seattime) && !jsonObj.getString(WebServiceFacade.KEY_seattime).equals("")){
							ticketDAO.setSeatedDateTime(jsonObj.getString(WebServiceFacade.KEY_seattime));
						}
						if(jsonObj.has(WebServiceFacade.KEY_skiptime) && !jsonObj.getString(WebServiceFacade.KEY_skiptime).equals("")){
							ticketDAO.setSeatedDateTime(jsonObj.getString(WebServiceFacade.KEY_skiptime));
						}
						if(jsonObj.has(WebServiceFacade.KEY_memberId) && !jsonObj.getString(WebServiceFacade.KEY_memberId).equals("")){
							ticketDAO.setMemberId(jsonObj.getString(WebServiceFacade.KEY_memberId));
						}
						ticketDAO.setSpecialRequestString(jsonObj.getString(WebServiceFacade.KEY_specialrequest));
						
						tableResponseDAO.addTicketList(ticketDAO);
						
					}
					
					responseDAO.addTableList(tableResponseDAO);
					
				}

				
			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));
			}
			
			
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(ReviewTicketsResponseDAO responseDAO) {
			// The header ID "100" means all tables: each table is merged through
			// sortAllTicketList. Any other value must parse as an integer below the table count;
			// for example, "2" selects the table built from TABLE_GROUP_PREFIX_ID[2].
			Log.d(TAG, "responseDAO.getTicketPrefixHeaderId() == " + responseDAO.getTicketPrefixHeaderId());
			if(responseDAO.getException()==null){

				ReviewTicketGroupDAO reviewTicketGroupDAO = new ReviewTicketGroupDAO();
				reviewTicketGroupDAO.setTicketPrefixHeaderLabel(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(responseDAO.getTicketPrefixHeaderId()));

				if(responseDAO.getTicketPrefixHeaderId().equals("100"))
				{
					for(int i=0; i<responseDAO.getTableList().size(); i++){
						reviewTicketGroupDAO.sortAllTicketList(responseDAO.getTableList().get(i));
					}
				}
				else
				{
					reviewTicketGroupDAO.setTicketList(responseDAO.getTableList().get(Integer.parseInt(responseDAO.getTicketPrefixHeaderId())).getTicketList());
				}
				
				// Called only on success. A failed review leaves the column unchanged, with just
				// the log lines.
				context.refreshReviewTicketColumn(reviewTicketGroupDAO);
				
			}else{
				Log.d(TAG, "before Toast");
				
				Log.d(TAG, "after Toast");
			}		
		}
	}
	
	/**
	 * Sends the empty-list flag and ignores the outcome: exceptions are swallowed and no result is
	 * returned.
	 */
	public class EmptyListWebServiceTask extends AsyncTask<Boolean, Void, Void>{

		@Override
		protected Void doInBackground(Boolean... params) {
			
			Boolean isEmptyList = params[0];
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			
			try{
				webServiceFacade.getEmptyListRequest(isEmptyList);

			}catch(Exception e){

			}
			return null;
			
		}
		
	}

	/**
	 * Sends the toggle request with no parameters and ignores the outcome, the same as
	 * EmptyListWebServiceTask.
	 */
	public class ToggleSufficientTableModeServiceTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			
			try{
				webServiceFacade.getToggleSufficentRequest();

			}catch(Exception e){

			}
			return null;
			
		}
		
	}
	
	
	/**
	 * Asks the server to reprint a receipt ticket. The popup callback's onSuccess runs after both
	 * success and failure, so the popup is released either way.
	 */
	public static class RemoteReprintReceiptTicketRequestWebServiceTask extends AsyncTask<ReprintTicketRequestDAO, Void, ReprintTicketResponseDAO>{
		
		ConfigManager cm;
		ReprintTicketRequestDAO request;

		@Override
		protected ReprintTicketResponseDAO doInBackground(ReprintTicketRequestDAO... params) {
			Log.d(TAG, "ReloadReceiptTicketPanelResponseDAO......");
			request = params[0];
			
			ReprintTicketResponseDAO reprintTicketResponseDAO = new ReprintTicketResponseDAO();
			reprintTicketResponseDAO.setException(null);
			
			WebServiceFacade webServiceFacade		= WebServiceFacade.getInstance();
			
			try{
				
				webServiceFacade.getReprintReceiptTicketToRemote(request);
				
			}catch(Exception e){
				Log.d(TAG, e.toString());
				reprintTicketResponseDAO.setException(new Exception(e));
			}
			
			return reprintTicketResponseDAO;
			
		}
		
		@Override
		protected void onPostExecute(ReprintTicketResponseDAO reprintTicketResponseDAO) {
			if(reprintTicketResponseDAO.getException()!= null){
				if(request.getContext() != null){
					LogWriter.getInstance().appendErrorToLog(reprintTicketResponseDAO.getException().toString());
					// The context is cast to MainActivity here, where the other static tasks cast
					// to Activity.
					CommonUtils.getInstance().appendErrorMsg((MainActivity) request.getContext(),
						request.getContext().getResources().getString(R.string.queue_response_error));
				}
			}
			
			if(request.getPopupCallbackAfterRemoteService()!= null){
				request.getPopupCallbackAfterRemoteService().onSuccess();
			}
			
		}
		
	}
	
	/**
	 * Asks the server to trigger a reload of the receipt ticket panel. Failure shows the exception
	 * text, and success shows a confirmation toast; both need a non-null context in the request.
	 */
	public static class ReloadReceiptTicketPanelWebServiceTask extends AsyncTask<ReloadReceiptTicketPanelRequestDAO, Void, ReloadReceiptTicketPanelResponseDAO>{
		
		ConfigManager cm;
		ReloadReceiptTicketPanelRequestDAO request;

		@Override
		protected ReloadReceiptTicketPanelResponseDAO doInBackground(ReloadReceiptTicketPanelRequestDAO... params) {
			Log.d(TAG, "ReloadReceiptTicketPanelResponseDAO......");
			request = params[0];
			
			ReloadReceiptTicketPanelResponseDAO reloadReceiptTicketPanelResponseDAO = new ReloadReceiptTicketPanelResponseDAO();
			reloadReceiptTicketPanelResponseDAO.setException(null);
			
			WebServiceFacade webServiceFacade		= WebServiceFacade.getInstance();
			
			try{
				
				webServiceFacade.getReloadReceiptTicketPaneToTrigger();

			}catch(Exception e){
				Log.d(TAG, e.toString());
				reloadReceiptTicketPanelResponseDAO.setException(new Exception(e));
			
			}
			
			return reloadReceiptTicketPanelResponseDAO;
			
		}
		
		@Override
		protected void onPostExecute(ReloadReceiptTicketPanelResponseDAO responseDAO) {
			if(responseDAO.getException()!= null){
				if(request.getContext() != null){
					LogWriter.getInstance().appendErrorToLog(responseDAO.getException().toString());
					CommonUtils.getInstance().appendErrorMsg((Activity) request.getContext(),
							responseDAO.getException().toString());
				}
			}else{
				if(request.getContext() != null){
					CommonUtils.getInstance().printToast(request.getContext(),
						request.getContext().getResources().getString(R.string.already_notified_remote_receipt_printer_panel_to_reload));
				}
			}
			
		}
		
	}
	
	/**
	 * Requests the next queue number for printing on the remote printer. The popup callback and
	 * the menu reset run only when no exception occurred. A "success" reply shows a toast and
	 * starts a one-off panel update.
	 */
	public class QueueWebServiceTask extends AsyncTask<QueueRequestDAO, Void, QueueResponseDAO>{

		/**
		 * Set only when the facade call returns. onPostExecute reads it only on the no-exception
		 * branch, so it is never read while still null.
		 */
		String success;
		QueueRequestDAO request;
		/**
		 * This default is overwritten from the request in doInBackground and applies only if that
		 * assignment is not reached.
		 */
		int requestFromWhichUI = QueueRequestDAO.FROM_MAIN_SCREEN_ADD_PANEL;

		@Override
		protected QueueResponseDAO doInBackground(QueueRequestDAO... params) {
			request = params[0];
			QueueResponseDAO responseDAO = new QueueResponseDAO();
			responseDAO.setException(null);		
			responseDAO.setPopupCallbackAfterRemoteService(request.getPopupCallbackAfterRemoteService());
			requestFromWhichUI = request.getRequestFromWhichUI();
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			try{

				JSONObject response  = webServiceFacade.getNextQueueNumber(request);
				success = response.getString(WebServiceFacade.KEY_QUEUE_response);
				
			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));
			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(QueueResponseDAO responseDAO) {
			if(responseDAO.getException()==null){
				if(request.getPopupCallbackAfterRemoteService() != null){
					request.getPopupCallbackAfterRemoteService().onSuccess();
				}
				
				context.resetMenuItemToCallButtonSelected(); 
				
				// matches with a pattern that has no special characters acts as an exact match, so
				// only the whole string "success" passes.
				if(success.matches("success")){
					CommonUtils.getInstance().printToast(context,
							context.getResources().getString(R.string.already_sent_to_remote_printer));
					
					// Refreshes the panel at once instead of waiting for the next timer tick.
					new UpdateTicketPanelWebServiceTask().execute(new UpdateTicketPanelRequestDAO(context));
					
					
				}else{
					LogWriter.getInstance().appendErrorToLog(context.getResources().getString(R.string.queue_service_disabled));
					CommonUtils.getInstance().appendErrorMsg(context,
							context.getResources().getString(R.string.queue_service_disabled));
				}
			}else{
				LogWriter.getInstance().appendErrorToLog(responseDAO.getException().toString());
				CommonUtils.getInstance().appendErrorMsg(context,
						context.getResources().getString(R.string.queue_response_error));
			}
			
			// A request from the add popup has its popup re-enabled on every outcome. The default,
			// the main screen, leaves popups untouched.
			if(requestFromWhichUI == QueueRequestDAO.FROM_POPUP_ADD_PANEL){
				if(context.getAddTicketPopupWorkflowHelper() != null){
					context.getAddTicketPopupWorkflowHelper().enableWholePopupWindow();
				}
			}
		}
		
	}
	
	/**
	 * Like QueueWebServiceTask, but it also reads the printed ticket's date, time, party size,
	 * number and shop address. The popup callback runs after every outcome.
	 */
	public class QueueWebServiceTaskLocalPrinter extends AsyncTask<QueueRequestDAO, Void, QueueResponseDAO>{

		String success;
		QueueRequestDAO request;
		int requestFromWhichUI = QueueRequestDAO.FROM_MAIN_SCREEN_ADD_PANEL;

		@Override
		protected QueueResponseDAO doInBackground(QueueRequestDAO... params) {
			request = params[0];
			QueueResponseDAO responseDAO = new QueueResponseDAO();
			responseDAO.setException(null);		
			responseDAO.setPopupCallbackAfterRemoteService(request.getPopupCallbackAfterRemoteService());
			requestFromWhichUI = request.getRequestFromWhichUI();
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			try{

				JSONObject response  = webServiceFacade.getNextQueueNumber(request);
				success = response.getString(WebServiceFacade.KEY_QUEUE_response);
				// The extra fields are read only for a "success" reply. Any other reply leaves
				// them unset and is reported as a disabled service.
				if(success.matches("success")){
					// Get back the response from server as follows :
					// success
					// date
					// time
					// ppl
					// number	
					
					responseDAO.setResponse(success);
					responseDAO.setDate(response.getString(WebServiceFacade.KEY_QUEUE_date));
					responseDAO.setTime(response.getString(WebServiceFacade.KEY_QUEUE_time));
					responseDAO.setPpl(response.getString(WebServiceFacade.KEY_QUEUE_ppl));
					
					// The party size picks the ticket group, and its header ID completes the
					// number key. For example, a ppl value of "4" finds its group, and if that
					// group's header ID is "1" the key read is KEY_number_x followed by "1". A
					// non-numeric ppl makes parseInt throw, which is recorded as the exception.
					TicketGroupDAO ticketGroupAjustDao = cm.getTicketGroupFromNumberOfPeople(Integer.parseInt(response.getString(WebServiceFacade.KEY_QUEUE_ppl)));
					responseDAO.setNumberX(response.getString(WebServiceFacade.KEY_number_x+ticketGroupAjustDao.getTicketPrefixHeaderID()));					
					
					responseDAO.setShopAddress(response.getString(WebServiceFacade.KEY_QUEUE_shopAddress));
					
					Log.d(TAG,"queue number X : " + responseDAO.getNumberX());
					
				}
				
				
			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));
			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(QueueResponseDAO queueResponseDAO) {
			if(queueResponseDAO.getException()==null){
				
				if(success.matches("success")){
					// The group is computed only for the log line that follows.
					int ticketGroup = cm.getTicketGroup(Integer.parseInt(queueResponseDAO.getPpl()));
					
					Log.d(TAG, "ticket_group : " + ticketGroup);
					

					Log.d(TAG, "queueResponseDAO.getPpl() == " + queueResponseDAO.getPpl());
					
					Message msg = new Message();
					
					Bundle data = new Bundle();
					data.putSerializable("queueResponseDAO", queueResponseDAO);
					
					msg.setData(data);

					context.resetMenuItemToCallButtonSelected(); 
					
					new UpdateTicketPanelWebServiceTask().execute(new UpdateTicketPanelRequestDAO(context));
										
				}else{
					LogWriter.getInstance().appendErrorToLog(context.getResources().getString(R.string.queue_service_disabled));
					CommonUtils.getInstance().appendErrorMsg(context,
							context.getResources().getString(R.string.queue_service_disabled));
				}
			}else{
				LogWriter.getInstance().appendErrorToLog(queueResponseDAO.getException().toString());
				CommonUtils.getInstance().appendErrorMsg(context,
						context.getResources().getString(R.string.queue_response_error));
			}
			
			if(request.getPopupCallbackAfterRemoteService()!= null){
				request.getPopupCallbackAfterRemoteService().onSuccess();
			}
			
		}
		
	}	
	
	
	/**
	 * Sends a ticket status change. The modify popup is closed on both outcomes. Success shows the
	 * changes_saved text joined to the display prefix and ticket number, for example
	 * "<changes_saved> : A12", and failure logs the error and shows changes_save_failed.
	 */
	public class ModifyTicketStatusWebServiceTask extends AsyncTask<ModifyTicketStatusRequestDAO, Void, ModifyTicketStatusResponseDAO>{

		ModifyTicketStatusRequestDAO request;

		@Override
		protected ModifyTicketStatusResponseDAO doInBackground(ModifyTicketStatusRequestDAO... params) {
		
			ModifyTicketStatusResponseDAO responseDAO = new ModifyTicketStatusResponseDAO();
			responseDAO.setException(null);
			
			// Kept in a field because onPostExecute builds its message from the request's column
			// and ticket number.
			request = params[0];	
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			
			try{
				Log.d(TAG, "...1");
				webServiceFacade.getModifyTicketStatusRequest(request);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));

			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(ModifyTicketStatusResponseDAO responseDAO) {

			if(responseDAO.getException()==null){
				// Pop up Success Box
				String msg = context.getResources().getString(R.string.changes_saved) + " : " +
						CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(request.getTicketColumn()) +
						request.getTicketNo();
				CommonUtils.getInstance(context).printToast(context,msg);
				
				// close pop up window
				context.getModifyStatusPopupWorkflowHelper().closePopup();
				// change menu item into call 
				context.resetMenuItemToCallButtonSelected(); 
			}else{
				Log.d(TAG, "before Toast");
				context.getModifyStatusPopupWorkflowHelper().closePopup();
				LogWriter.getInstance().appendErrorToLog(responseDAO.getException().toString());
				CommonUtils.getInstance(context).appendErrorMsg(context,
						context.getResources().getString(R.string.changes_save_failed));
				Log.d(TAG, "after Toast");
			}
				
		}
		
	}
	
	
	/**
	 * Sends a change to a ticket's party size. The outcome handling and message format are the
	 * same as ModifyTicketStatusWebServiceTask, including closing the modify popup on both
	 * outcomes.
	 */
	public class ModifyTicketPeopleWebServiceTask extends AsyncTask<ModifyTicketPeopleRequestDAO, Void, ModifyTicketPeopleResponseDAO>{

		ModifyTicketPeopleRequestDAO request;

		@Override
		protected ModifyTicketPeopleResponseDAO doInBackground(ModifyTicketPeopleRequestDAO... params) {
		
			ModifyTicketPeopleResponseDAO responseDAO = new ModifyTicketPeopleResponseDAO();
			responseDAO.setException(null);
			request = params[0];
			
			WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
			webServiceFacade.setConfigManager(cm);
			
			
			try{
				
				webServiceFacade.getModifyTicketPeopleRequest(request);

			}catch(Exception e){
				Log.d(TAG, e.toString());
				responseDAO.setException(new Exception(e));

			}
			return responseDAO;
			
		}
		
		@Override
		protected void onPostExecute(ModifyTicketPeopleResponseDAO responseDAO) {

			if(responseDAO.getException()==null){
				// Pop up Success Box
				String msg = context.getResources().getString(R.string.changes_saved) + " : " +
						CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(request.getTicketColumn()) +
						request.getTicketNo();
				CommonUtils.getInstance(context).printToast(context,msg);
				// close pop up window
				context.getModifyStatusPopupWorkflowHelper().closePopup();
				// change menu item into call 
				context.resetMenuItemToCallButtonSelected(); 
			}else{
				Log.d(TAG, "before Toast");  
				context.getModifyStatusPopupWorkflowHelper().closePopup();
				LogWriter.getInstance().appendErrorToLog(responseDAO.getException().toString());
				CommonUtils.getInstance(context).appendErrorMsg(context,
						context.getResources().getString(R.string.changes_save_failed));
				Log.d(TAG, "after Toast");
			}
				
		}
		
	}


/**
 * Sends a change to a ticket's special requests. The feedback is the same as the other modify
 * tasks: a saved toast with the prefix and ticket number on success, and the popup closed on both
 * outcomes.
 */
public class ModifyTicketSpecialRequestWebServiceTask extends AsyncTask<ModifyTicketSpecialRequestDAO, Void, ModifyTicketSpecialResponseDAO>{

	ModifyTicketSpecialRequestDAO request = null;

	@Override
	protected ModifyTicketSpecialResponseDAO doInBackground(ModifyTicketSpecialRequestDAO... params) {
	
		ModifyTicketSpecialResponseDAO responseDAO = new ModifyTicketSpecialResponseDAO();
		responseDAO.setException(null);
		
		// Kept in a field so onPostExecute can read the ticket column and number for the toast.
		request = params[0];
		
		WebServiceFacade webServiceFacade = WebServiceFacade.getInstance();
		webServiceFacade.setConfigManager(cm);
		
		
		try{
			
			webServiceFacade.getModifyTicketSpecialRequest(request);

		}catch(Exception e){
			Log.d(TAG, e.toString());
			responseDAO.setException(new Exception(e));
		}
		return responseDAO;
		
	}
	
	@Override
	protected void onPostExecute(ModifyTicketSpecialResponseDAO responseDAO) {
		
		if(responseDAO.getException()==null){
			// Pop up Success Box
			String msg = context.getResources().getString(R.string.changes_saved) + " : " +
					CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(request.getTicketColumn()) +
					request.getTicketNo();
			CommonUtils.getInstance(context).printToast(context,msg);
			
			// close pop up window
			context.getModifyStatusPopupWorkflowHelper().closePopup();
			// change menu item into call 
			context.resetMenuItemToCallButtonSelected(); 
		}else{
			Log.d(TAG, "before Toast");
			context.getModifyStatusPopupWorkflowHelper().closePopup();
			LogWriter.getInstance().appendErrorToLog(responseDAO.getException().toString());
			CommonUtils.getInstance(context).appendErrorMsg(context,
					context.getResources().getString(R.string.changes_save_failed));
			Log.d(TAG, "after Toast");
		}
			
	}
	
}

}
