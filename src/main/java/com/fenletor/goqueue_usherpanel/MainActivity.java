/*
 * Runs the usher panel screen, which has three ticket-group columns, each with a paged ticket list
 * and a past-record review list, plus a top bar of call, seat, skip, edit and add buttons, a clock
 * and an MQTT status marker. The static initializeAppsStartUp runs first from StartUpActivity. It
 * sets the shared ConfigManager and asks the server for global config and colors. onCreate builds
 * every view from TicketFacade's group list and the colors held in WebserviceState. onResume
 * starts the clock, UI-refresh consumer, panel update task, optional speech engine and idle timer,
 * and onPause stops or releases each of them. refreshTables repaints the lists; on the first
 * refresh after a resume it swaps the panel update task for its slow form.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletor.common.StoppableRunnable;
import com.fenletor.goqueue_usherpanel.autoupdate.AppsAutoUpdateListener;
import com.fenletor.goqueue_usherpanel.autoupdate.AppsAutoUpdateManager;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.helper.LogoUpdater;
import com.fenletor.goqueue_usherpanel.helper.OptionMenu;
import com.fenletor.goqueue_usherpanel.helper.ScreenSaverFacade;
import com.fenletor.goqueue_usherpanel.helper.SoundPlayerHelper;
import com.fenletor.goqueue_usherpanel.messagequeue.sound.SoundQueueFacade;
import com.fenletor.goqueue_usherpanel.messagequeue.uirefresh.UiRefreshMessageQueueFacade;
import com.fenletor.goqueue_usherpanel.model.ActiveActivityUserInteractionCallbackListener;
import com.fenletor.goqueue_usherpanel.model.AddTicketPopupWorkflowHelper;
import com.fenletor.goqueue_usherpanel.model.AppsGlobalState;
import com.fenletor.goqueue_usherpanel.model.ClockWorkflowHelper;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.GlobalAppsConfigRequest;
import com.fenletor.goqueue_usherpanel.model.GlobalAppsCustomizationRequest;
import com.fenletor.goqueue_usherpanel.model.GroupButtonsStateFacade;
import com.fenletor.goqueue_usherpanel.model.ITicketListPaginationInterface;
import com.fenletor.goqueue_usherpanel.model.IdleTimerCallbackListener;
import com.fenletor.goqueue_usherpanel.model.IdleTimerFacade;
import com.fenletor.goqueue_usherpanel.model.LogWriter;
import com.fenletor.goqueue_usherpanel.model.ModifyStatusPopupWorkflowHelper;
import com.fenletor.goqueue_usherpanel.model.ReviewTicketGroupDAO;
import com.fenletor.goqueue_usherpanel.model.ReviewTicketListPaginationAdapter;
import com.fenletor.goqueue_usherpanel.model.ReviewTicketsRequestDAO;
import com.fenletor.goqueue_usherpanel.model.SpecialRequestFacade;
import com.fenletor.goqueue_usherpanel.model.TicketFacade;
import com.fenletor.goqueue_usherpanel.model.TicketGroupDAO;
import com.fenletor.goqueue_usherpanel.model.TicketListPaginationAdapter;
import com.fenletor.goqueue_usherpanel.model.TopMenubarStateFacade;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;
import com.fenletor.goqueue_usherpanel.mqtt.MQTTManager;
import com.fenletor.goqueue_usherpanel.mqtt.MQTTNotifyFirstTicketArrivedListener;
import com.fenletor.goqueue_usherpanel.webservice.WebServiceFacade;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements AppsAutoUpdateListener, IdleTimerCallbackListener, MQTTNotifyFirstTicketArrivedListener
{	
	/**
	 * Set by initializeAppsStartUp and read for the shop id and code whenever a review request is
	 * built, so initializeAppsStartUp must run before any review button is pressed or
	 * refreshTables(TicketGroupDAO) is called.
	 */
	static ConfigManager cm; 
	
	/**
	 * Prefix header ID that updateGroupButton skips when it labels the group buttons.
	 */
	public static final int GROUP_BUTTON_ID = 100;
	static String TAG = "MainActivity :: ";
	/**
	 * The six arrays below are parallel and indexed by column 0..2, so entries in the same
	 * position belong to the same group column. init and refreshTables walk them by
	 * ticketGroupResourceList.length. The review-column methods derive the index from the group
	 * label's first letter minus 'A', so label "B" selects index 1.
	 */
	static int[] ticketGroupHeaderTopLevelResourceList = new int[]{R.id.group_A, R.id.group_B, R.id.group_C};
	static int[] ticketGroupHeaderResourceList = new int[]{R.id.group_A_header_container, R.id.group_B_header_container, R.id.group_C_header_container};
	static int[] ticketGroupReviewPastRecordResourceList = new int[]{R.id.reviewPastRecordButton_A, R.id.reviewPastRecordButton_B, R.id.reviewPastRecordButton_C};
	static int[] ticketGroupReviewPastRecordBackResourceList = new int[]{R.id.reviewPastRecordBackButton_A, R.id.reviewPastRecordBackButton_B, R.id.reviewPastRecordBackButton_C};
	static int[] ticketGroupResourceList = new int[]{R.id.list_A, R.id.list_B, R.id.list_C};
	static int[] reviewTicketGroupResourceList = new int[]{R.id.list_A_review, R.id.list_B_review, R.id.list_C_review};
	
	private AddTicketPopupWorkflowHelper addTicketPopupWorkflowHelper;
	private ModifyStatusPopupWorkflowHelper modifyStatusPopupWorkflowHelper;
	private PopupWindow popUp;
	/**
	 * Static, so it is shared by every instance; onCreate binds it to the current activity, and
	 * onPause, onResume and refreshTables use it.
	 */
	private static WebServiceWorkflowHelper workflowHelper;
	private	ClockWorkflowHelper clockWorkflowHelper;
	
	/**
	 * Created in onResume and shut down in onPause, but only when the config's sound-from-client
	 * value is exactly "U"; playSound uses it with no null check, so playSound needs that setting
	 * and a prior onResume.
	 */
	TextToSpeech textToSpeech;
	/**
	 * Main-thread handler handed out through getHandler.
	 */
	final Handler handler = new Handler();
    boolean sufficientTables = false;
    /**
     * Pending task that hides the action bar; showActionBar stops and removes the old one before
     * posting a new one, so only the latest timer hides the bar.
     */
    StoppableRunnable hideActionBarRunnable = null;
    Handler hideActionBarHandler = null;
	
    /**
     * Points to the idle timer only between onResume and onPause, so user interaction is reported
     * to it only while the activity is in the foreground.
     */
    private ActiveActivityUserInteractionCallbackListener activeActivityUserInteractionCallbackListener = null;
    /**
     * Created in onResume; onPause unregisters its receiver and drops the reference so the next
     * resume makes a new one.
     */
    private AboutInfo mAboutInfo = null;
    
	@Override
	public void onUserInteraction()
	{
		// Each touch or key press is forwarded to the idle timer listener, when one is set. It
		// also stops the screen saver that startRemindStaffOfOutstandingTicket starts, so any
		// interaction ends the reminder.
		super.onUserInteraction();

		if(activeActivityUserInteractionCallbackListener != null)
			activeActivityUserInteractionCallbackListener.activeActivityUserInteractionOccurred();
		
		stopRemindStaffOfOutstandingTicket();
	}
	
	/**
	 * The order matters here: ConfigManager is obtained first because WebServiceFacade and
	 * SpecialRequestFacade are both handed that instance. Only then are the two server requests
	 * sent, each carrying the start-up activity reference. The method returns once the requests
	 * are issued.
	 */
	public static void initializeAppsStartUp(StartUpActivity startUpActivity)
	{
		Log.d(TAG, "initializeAppsStartUp...1");
        cm = ConfigManager.getInstance(startUpActivity);
        
        Log.d(TAG, "initializeAppsStartUp...2");
        WebServiceFacade.getInstance().setConfigManager(cm); 
        
        Log.d(TAG, "initializeAppsStartUp...3");
		SpecialRequestFacade.getInstance(cm);
        
		Log.d(TAG, "initializeAppsStartUp...4");
        GlobalAppsConfigRequest request = new GlobalAppsConfigRequest();
        request.setStartUpActivity(startUpActivity);
        
    	GlobalAppsCustomizationRequest customizationRequest = new GlobalAppsCustomizationRequest();
    	customizationRequest.setStartUpActivity(startUpActivity);
    	
        Log.d(TAG, "initializeAppsStartUp...5");
        WebServiceWorkflowHelper.getGlobalAppsConfigFromServer(request);
        WebServiceWorkflowHelper.getGlobalAppsColorFromServer(customizationRequest);

        Log.d(TAG, "initializeAppsStartUp...6");
	}
	
	/**
	 * Field initializers run while the activity object is built, before onCreate. WebserviceState
	 * must therefore already hold a config response at that point, or this line fails with a null
	 * reference.
	 */
	final String layout = WebserviceState.getInstance().getGlobalAppsConfigResponse().getLayout();
	
	boolean reviewMode = false;
	/**
	 * Filled in init with each column's review back button, at the column's index, for
	 * autoGoBackFromReviewModeToNormalMode to click.
	 */
	Button reviewBackButtonList[] = new Button[ticketGroupReviewPastRecordBackResourceList.length];

	/**
	 * Holds each column's inflated header layout, stored by init at the column index.
	 */
	RelativeLayout ticketGroupInnerChildList[] = new RelativeLayout[ticketGroupResourceList.length];
	
	/**
	 * Takes an index from 0 to 5 and folds 3..5 back onto 0..2, so 4 becomes 1. A slot that init
	 * has not filled stays null and is skipped. Otherwise performClick runs the back button's
	 * listener, which takes that column out of review mode exactly as a user tap would.
	 */
	public void autoGoBackFromReviewModeToNormalMode(int list_index)
	{
		//list_index index to be translated into reviewBackButton index
		
		if (list_index > 2)
			list_index -= 3;

		Button b = reviewBackButtonList[list_index];
		if (b != null)
			b.performClick();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Menu shows the action bar for five seconds, and Back and Home each finish the activity.
		// In every case the event is still passed to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			showActionBar();
		} else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d("Test", "Back button pressed!");
			finish();
		} else if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			Log.d("Test", "Home button pressed!");
			finish();
		} 
		return super.onKeyUp(keyCode, event);
	}
	
	private void showActionBar()
	{
		// getActionBar exists only from API 11, so older devices skip this entirely. A repeat
		// press stops and removes the pending hide task first, then posts a new one on a new
		// Handler. That way the five-second window restarts from the latest press.
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			getActionBar().show();
			
			if(hideActionBarRunnable != null)
			{
				hideActionBarRunnable.stop();
				hideActionBarHandler.removeCallbacks(hideActionBarRunnable);
			}

			hideActionBarRunnable = new StoppableRunnable()
			{

				@Override
				public void stoppableRun()
				{
					getActionBar().hide();
				}
			};
			
			hideActionBarHandler = new Handler();
			hideActionBarHandler.postDelayed(hideActionBarRunnable, 5000);
		}
	}
	
	/**
	 * For each list view taller than 100 px, derives a row height for the normal and review lists
	 * as floor((height − divider × rows per page) / rows per page). For example, a 600 px list
	 * with a 2 px divider and 5 rows gives floor((600 − 10) / 5) = 118. Each qualifying view
	 * passes its values to TicketFacade in turn. Its adapter, which must be a
	 * TicketListPaginationAdapter, is then asked to re-apply the heights.
	 */
	public void adjustListViewHeight()
	{
		int numPerPage = WebserviceState.getInstance().getGlobalAppsConfigResponse().getListNumPerPage();
		int reviewNumPerPage = WebserviceState.getInstance().getGlobalAppsConfigResponse().getReviewNumPerPage();

		List<ListView> listviewList = TicketFacade.getInstance().getPHListViewRef();
		
		if(listviewList != null)
		{
			for(int i=0; i<listviewList.size(); i++)
			{
				ListView listView = listviewList.get(i);
				
				// skip list views that are not laid out yet
				if(listView.getHeight() > 100)
				{
					TicketFacade.getInstance().setListViewItemHeight(Math.floor((listView.getHeight() - (getResources().getDimension(R.dimen.listview_separator_divider_size) * numPerPage))/numPerPage));
					TicketFacade.getInstance().setReviewListViewItemHeight(Math.floor((listView.getHeight() - (getResources().getDimension(R.dimen.listview_separator_divider_size) * reviewNumPerPage))/reviewNumPerPage));
					((TicketListPaginationAdapter)listView.getAdapter()).onCallBackToAdjustHeight();
				}
			}
		}
	}
	
	/**
	 * The observers only log the adapter's time x position whenever its data changes or is
	 * invalidated. Each list view must already have its adapter, which is set in init(). They are
	 * registered once, on the first focus change.
	 */
	boolean listViewTimePositionObserved = false;
	public void adjustListViewTimePosition()
	{
		// The flag is set before the list is read, so a later call returns at once even if
		// TicketFacade had no list views the first time.
		if(listViewTimePositionObserved)
			return;
		listViewTimePositionObserved = true;
		List<ListView> listviewList = TicketFacade.getInstance().getPHListViewRef();
		
		if(listviewList != null)
		{
			for(int i=0; i<listviewList.size(); i++)
			{
				ListView listView = listviewList.get(i);
				
				// The cast requires every list view in TicketFacade's list to carry a
				// TicketListPaginationAdapter, as init sets up.
				final TicketListPaginationAdapter ticketListPaginationAdapter = (TicketListPaginationAdapter)listView.getAdapter();
				
				ticketListPaginationAdapter.registerDataSetObserver(new DataSetObserver()
				{
					@Override
					public void onInvalidated()
					{
						super.onInvalidated();
						Log.d(TAG,"TicketListPaginationAdapter time x pos  == " + (ticketListPaginationAdapter.getTimeXPos()));
					}

					@Override
					public void onChanged()
					{
						super.onChanged();
						Log.d(TAG,"TicketListPaginationAdapter time x pos  == " + (ticketListPaginationAdapter.getTimeXPos()));
					}
				});
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Runs on every gain and loss of focus. By then the views have been measured, which is why
		// the height pass is done here and not in onCreate, where list heights are still 0 and the
		// 100 px check would skip them all.
		super.onWindowFocusChanged(hasFocus);

		adjustListViewHeight();
		adjustListViewTimePosition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Locks the screen to the orientation it has at creation, so a later rotation of the
		// device does not change the layout in use.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{    	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Log.d(TAG,"MAIN ACTIVITY...onCreate");	
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // remove window signal bar in the status bar of the android system
        setContentView(R.layout.activity_ph);
        
        // Binds the static helper to this instance and loads the workflow settings from the config
        // response before init builds the views.
        workflowHelper = WebServiceWorkflowHelper.getInstance(MainActivity.this);
        WebServiceWorkflowHelper.initWorkflowConfig(WebserviceState.getInstance().getGlobalAppsConfigResponse());        
        
        // init builds all columns and controls from TicketFacade and WebserviceState as they stand
        // now.
        init();
        
		// A failed config fetch does not stop the screen. The views are already built from
		// whatever WebserviceState holds; the error is then written to the log file and shown
		// through CommonUtils.
		if (WebserviceState.getInstance().isGetGlobalAppsConfigSuccess() == false)
		{
			LogWriter.getInstance().appendErrorToLog(getResources().getString(R.string.get_global_apps_config_failed));
			CommonUtils.getInstance(this).appendErrorMsg(MainActivity.this, getResources().getString(R.string.get_global_apps_config_failed));
		}
	}
	
	@Override
	protected void onPause()
	{
		// Releases what onResume set up: the MQTT binding, UI refresh consumer, sound consumer and
		// speech engine, clock, panel update task, app context, idle timer, screen saver and
		// about-info receiver.
		super.onPause();
		Log.d(TAG,"MAIN ACTIVITY...onPause");
		
		MQTTManager.getInstance().doUnbind(this);
		
		UiRefreshMessageQueueFacade.getInstance(MainActivity.this).getConsumer().stopProcessing();
		
		// matches requires the whole string to equal "U". The test is the same as the one in
		// onResume, so the engine shut down here is the one created there.
		if(WebserviceState.getInstance().getGlobalAppsConfigResponse().getSoundFromClient().matches("U"))
		{
			SoundQueueFacade.getInstance(MainActivity.this).getConsumer().stopProcessing();
			// onResume binds a new engine, so this one is released
			textToSpeech.shutdown();
		}
		
		// The helper is dropped after it stops; onResume always makes a new ClockWorkflowHelper.
		if(clockWorkflowHelper != null)
		{
			clockWorkflowHelper.stopProcessing();
			clockWorkflowHelper = null;
		}

		if(workflowHelper != null)
		{
			workflowHelper.stopUpdateTicketPanelAsynchronousTask();
		}
		
		// AppsGlobalState holds no context from onPause until the next onResume sets it again.
		AppsGlobalState.getInstance().setApplicationContext(null);
		
		// The listener is removed before the timer stops, so no timeout callback reaches this
		// paused activity.
		IdleTimerFacade.getInstance(this).setIdleTimerCallbackListener(null);
		IdleTimerFacade.getInstance(this).stopIdleTimer();
		
		// From here on, user interaction no longer reaches the idle timer.
		activeActivityUserInteractionCallbackListener = null;

		ScreenSaverFacade.getInstance().stopScreenSaver();

		if(mAboutInfo != null)
		{
			mAboutInfo.unregisterReceiver();
			mAboutInfo = null;
		}
	}
	
	@Override
	protected void onResume()
	{
		Log.d(TAG,"MAIN ACTIVITY...onResume");
		// Order: bind MQTT, publish the application context, hide the action bar, start a new
		// clock, and reset the panel state. Then create the speech engine if needed, start the UI
		// consumer and the fast panel update task, apply sound settings, register about info, and
		// finally attach and start the idle timer.
		super.onResume();
		
		MQTTManager.getInstance().doBind(this);
		
		AppsGlobalState.getInstance().setApplicationContext(getApplicationContext());
		
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			getActionBar().hide();
		}
		
		clockWorkflowHelper = new ClockWorkflowHelper(this);
		clockWorkflowHelper.startProcessing();
		
		// Clearing these two values means the next refreshTables call after a resume is treated as
		// the first refresh again. That refresh replaces the fast update task started below with
		// the slow one.
		WebserviceState.getInstance().setLastUpdateTicketPanelResponse("");
		WebserviceState.getInstance().setFirstTimeMqttTriggerRefreshSuccess(false);

		if(WebserviceState.getInstance().getGlobalAppsConfigResponse().getSoundFromClient().matches("U"))
		{
			// onInit runs later, once the engine is ready. It registers the "[dd]" earcon from the
			// raw resource sdd and then sets the language twice, which leaves yue-HK as the
			// current language.
			textToSpeech = new TextToSpeech(MainActivity.this, new TextToSpeech.OnInitListener()
			{
				@Override
				public void onInit(int status)
				{
					textToSpeech.addEarcon("[dd]","com.fenletor.goqueue_usherpanel", R.raw.sdd);
					textToSpeech.setLanguage(new Locale("en", "US"));
					textToSpeech.setLanguage(new Locale("yue", "HK"));
				}
			});
		}

		UiRefreshMessageQueueFacade.getInstance(MainActivity.this).getConsumer().startProcessing();
		
		// Uses the static helper that onCreate bound to this activity; onPause and the first
		// refreshTables call stop this task.
		workflowHelper.startUpdateTicketPanelAsynchronousTask(MainActivity.this);
		
		// Applies the configured sound choice through SoundPlayerHelper.
		SoundPlayerHelper.getInstance(MainActivity.this).setSoundFromConfigSetting(MainActivity.this);
		
		mAboutInfo = new AboutInfo(MainActivity.this);
		
		// The callback is attached before the timer starts, so a timeout always has this activity
		// to call.
		IdleTimerFacade.getInstance(this).setIdleTimerCallbackListener(this);
		activeActivityUserInteractionCallbackListener = IdleTimerFacade.getInstance(this);
		IdleTimerFacade.getInstance(this).startIdleTimer();
	}
	
	public void adjustListViewElementHeight()
	{
		// Looks up each column's list view and header and logs the list view's current height;
		// nothing is changed. get(i) for i up to 2 requires ticketGroupList to hold at least three
		// groups.
		List<TicketGroupDAO> ticketGroupList = TicketFacade.getInstance().getTicketGroupList();
		if(ticketGroupList != null)
		{
			Log.d(TAG, "ticketGroupList.size() == " + ticketGroupList.size());
			
			for(int i=0; i< ticketGroupResourceList.length; i++)
			{
				TicketGroupDAO ticketGroupDAO = ticketGroupList.get(i);
				
				ListView list_view = (ListView) findViewById(ticketGroupResourceList[i]);
				
				LinearLayout topLevelLayout = (LinearLayout) findViewById(ticketGroupHeaderTopLevelResourceList[i]);
				LinearLayout headerContainer = (LinearLayout) findViewById(ticketGroupHeaderResourceList[i]);
				
				RelativeLayout headerLayout = (RelativeLayout) headerContainer.findViewById(R.id.ticket_group_header);

				Log.d(TAG, "list_view actual height for group [" + i + "] == " + list_view.getHeight());
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d(TAG,"MAIN ACTIVITY...onStart");
		// The flag is static, so the revision check and logo download run once per process and not
		// on every start; the flag is cleared after they are issued.
		if (isNeededToCheckAutoUpdate == true)
		{
			AppsAutoUpdateManager.getInstance(MainActivity.this).setAppsAutoUpdateListener(this);
			AppsAutoUpdateManager.getInstance(MainActivity.this).checkRevision();
			
			LogoUpdater.getInstance(MainActivity.this).downloadLogo();
			
			isNeededToCheckAutoUpdate = false;
		}
		
		// The MQTT marker is repainted from the manager's connection flag on each start: yellow
		// when connected, black otherwise.
		TextView tv = (TextView) findViewById(R.id.mqtt_status);
		tv.setBackgroundColor(MQTTManager.getInstance().isConnected ? Color.YELLOW : Color.BLACK);
	}
	
	/**
	 * Gives other classes the main-thread handler created with this activity.
	 */
	public Handler getHandler()
	{
		return handler;
	}
	
	/**
	 * Returns the helper created by the latest add-ticket press, or null before the first press.
	 */
	public AddTicketPopupWorkflowHelper getAddTicketPopupWorkflowHelper()
	{
		return addTicketPopupWorkflowHelper;
	}

	/**
	 * Holds a helper supplied through the setter below; nothing in this class creates one.
	 */
	public ModifyStatusPopupWorkflowHelper getModifyStatusPopupWorkflowHelper()
	{
		return modifyStatusPopupWorkflowHelper;
	}

	public void setModifyStatusPopupWorkflowHelper(	ModifyStatusPopupWorkflowHelper modifyStatusPopupWorkflowHelper)
	{
		this.modifyStatusPopupWorkflowHelper = modifyStatusPopupWorkflowHelper;
	}

	// ---------------------------------------------------------------
	
	private void initAdminConfigArea()
	{
		// A long press on the header image shows a reloading toast and restarts from
		// StartUpActivity.
		findViewById(R.id.printHeadField).setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				CommonUtils.getInstance().printToast(MainActivity.this, 
						getResources().getString(R.string.reloading_in_progress));
				reloadActivity();
				return true;
			}
		});
	}
	
	public void reloadActivity()
	{
		// CLEAR_TOP removes activities above an existing StartUpActivity. This activity is
		// finished before the start call, so it is not kept on the stack.
		Intent intent = new Intent(this, StartUpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
	}
	
	public void enableGroupScrollButton(Button button)
	{
		// Full opacity marks an active paging button; the disabler below dims to 0.3 and blocks
		// clicks.
		button.setAlpha(1);
		button.setEnabled(true);
	}
	
	public void disbleGroupScrollButton(Button button)
	{
		button.setAlpha(0.3f);
		button.setEnabled(false);
	}
	
	public int dp2px(int dp)
	{
		// Converts using the current display density and then truncates: at density 1.5, 15 dp
		// gives 22.5, which becomes 22 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, getResources().getDisplayMetrics());
	}
	
	public OnScrollListener getTicketListScrollListener(final LinearLayout header_layout, RelativeLayout list_header, final Button up_button, final Button down_button, final TextView page_index_text)
	{
		// One listener per list keeps the last scroll values it saw and ignores repeat calls with
		// identical values. Otherwise it rewrites the "page / count" text and decides whether the
		// up and down buttons are usable. header_layout and list_header are accepted but not read.
		return new OnScrollListener()
		{
			// Starting at -1 means the first onScroll call never matches the stored values and
			// always runs.
			int last_firstVisibleItem = -1;
			int last_visibleItemCount = -1;
			int last_totalItemCount = -1;
			
			boolean isScrollValuesSame(int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				return (firstVisibleItem == last_firstVisibleItem && visibleItemCount == last_visibleItemCount && totalItemCount == last_totalItemCount);
			}
			
			void updateLastScrollValues(int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				last_firstVisibleItem = firstVisibleItem;
				last_visibleItemCount = visibleItemCount;
				last_totalItemCount = totalItemCount;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			// ------------------------------------------------------------------------
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if(isScrollValuesSame(firstVisibleItem, visibleItemCount, totalItemCount) == true)
				{
					return;
				}
				
				updateLastScrollValues(firstVisibleItem, visibleItemCount, totalItemCount);
				
				// With no visible rows, the page text is left unchanged and both buttons end up
				// disabled.
				if(visibleItemCount > 0)
				{
					// The page count rounds up: 12 items with 5 visible gives 2 + 1 = 3 pages,
					// while 10 items gives exactly 2.
					int pageCount = (totalItemCount/visibleItemCount) + ((totalItemCount % visibleItemCount > 0) ? 1 : 0);
					int pageIndex = 0;
					
					if(firstVisibleItem > 0)
					{
						// For example, with firstVisibleItem 7 and 5 visible: 7/5 = 1, plus 1,
						// gives page 2, and so does a first item of exactly 5. A quotient of 0 is
						// raised to 1 before that step, and a first item of 0 is always page 1.
						int tempPageIndex = (firstVisibleItem/visibleItemCount);
						tempPageIndex = (tempPageIndex <= 0 ? 1 : tempPageIndex);
						tempPageIndex += 1;
						pageIndex = tempPageIndex;
					}
					else
					{
						pageIndex = 1;
					}
					
					page_index_text.setText(pageIndex + " / " + pageCount);
				}
		        
				// Each button is disabled first and re-enabled only when content lies beyond the
				// visible rows in its direction.
				disbleGroupScrollButton(up_button);
				
				if(visibleItemCount > 0)
				{
					View v = view.getChildAt(0);
		            // Up is enabled when the first visible row is past item 0, or when item 0 is
		            // partly scrolled above the top edge and so has a negative top.
		            if(firstVisibleItem > 0 || (firstVisibleItem == 0 && v.getTop() < 0))
		            {
		            	enableGroupScrollButton(up_button);
		            }
		            else
		            {
		            	disbleGroupScrollButton(up_button);
		            }
				}
				
				disbleGroupScrollButton(down_button);
				
				if(visibleItemCount > 0)
				{
					// lastItem is one past the last visible row. Down is enabled when rows remain
					// after it, or when the final row is showing but its bottom extends past the
					// list's height. For example, with 10 items and rows 5..9 visible, lastItem is
					// 10, so down stays enabled only if the last child is cut off.
					int lastItem = firstVisibleItem + visibleItemCount;
					
					View v = view.getChildAt(visibleItemCount - 1);
		            
		            if(lastItem < totalItemCount || (lastItem == totalItemCount && view.getHeight() < v.getBottom()))
		            {
		            	enableGroupScrollButton(down_button);
		            }
		            else
		            {
		            	disbleGroupScrollButton(down_button);
		            }
				}
			}
		};
	}
	
	public OnClickListener getDownButtonClickListener(final ListView list_view)
	{
		return new OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Moves by the configured rows-per-page in adapter positions; the up listener
				// below uses the same count negated.
				list_view.smoothScrollByOffset(WebserviceState.getInstance().getGlobalAppsConfigResponse().getListNumPerPage());
			}
		};
	}
	
	public OnClickListener getUpButtonClickListener(final ListView list_view)
	{
		return new OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				list_view.smoothScrollByOffset(WebserviceState.getInstance().getGlobalAppsConfigResponse().getListNumPerPage() * (-1));
			}
		};
	}
	
	public void resetMenuItemToCallButtonSelected()
	{
		// Selects the call action and repaints the menu bar so its buttons show that selection.
		TopMenubarStateFacade.getInstance(MainActivity.this).setMenuItemSelected(TopMenubarStateFacade.MENU_ITEM_CALL_ACTION);
		TopMenubarStateFacade.getInstance(MainActivity.this).refreshMenuBar();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------
	TicketGroupDAO allGroups = new TicketGroupDAO();
	/**
	 * Indexed by each group's numeric prefix header ID in updateGroupButton.
	 */
	public Button[] groupButtonList;
	/**
	 * Static, so it survives activity restarts; onStart clears it after the first check.
	 */
	static boolean isNeededToCheckAutoUpdate = true;
	
    private void init() {
    	// Order: admin long-press, header image, customization colors, settings menu, top action
    	// buttons, add-ticket popup, and finally the three group columns.
    	initAdminConfigArea();
    	
    	ImageView printHead = (ImageView) this.findViewById(R.id.printHeadField);
    	// Decodes the image file at ConfigManager.IMAGE_MAIN_DIR; if the file cannot be decoded,
    	// decodeFile yields null and the image view is left empty.
    	printHead.setImageBitmap(BitmapFactory.decodeFile(ConfigManager.IMAGE_MAIN_DIR));
    	
    	// StartUpActivity opens this panel once the customization is in, so one pass applies the colors
    	boolean done = false;
    	// An exception, such as a color string parseColor rejects, would come again on every pass:
    	// it ends the block, and the views it did not reach keep their layout colors.
    	while (!done) {
    		try {
    			// The four container backgrounds are recolored only when the phLayout boolean
    			// resource is false; the clock, about and button colors below apply in both
    			// layouts.
    			if (!this.getResources().getBoolean(R.bool.phLayout))
    			{
        	    	this.findViewById(R.id.navigation_bar).setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));
        	    	this.findViewById(R.id.queue_group).setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));
        	    	this.findViewById(R.id.queue_list_header_container).setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));
        	    	this.findViewById(R.id.review_list_header_container).setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));
    			}
    	    	
    	    	View clock_box = this.findViewById(R.id.clock_box);
    	        clock_box.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
    	        
    	        ((TextView)this.findViewById(R.id.date_clock_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
    	        ((TextView)this.findViewById(R.id.time_clock_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
    	        
    	        this.findViewById(R.id.about).setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
    	        
    	        ((TextView)this.findViewById(R.id.ssid)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
    	        ((TextView)this.findViewById(R.id.channel)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
    	        ((TextView)this.findViewById(R.id.ipAddress)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
    	        
        	    final TextView reviewButton = (TextView) this.findViewById(R.id.reviewPastRecordButton);
        	    reviewButton.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
        	    reviewButton.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));

        	    final TextView systemButton = (TextView) this.findViewById(R.id.systemSettingButton);
        	    systemButton.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
        	    systemButton.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
        	    done = true;
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			done = true;
    		}
    	}

    	// The settings button opens an OptionMenu anchored to the tapped view.
    	View systemSetting = findViewById(R.id.systemSettingButton);
		systemSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				new OptionMenu(MainActivity.this, arg0); // to pop-out menu
			}
		});
        
        final Button addTicketButton = (Button) findViewById(R.id.addTicketButton);
        
        Button callTicketButton = (Button)findViewById(R.id.callTicketButton);
        Button seatTicketButton = (Button)findViewById(R.id.seatTicketButton);
        Button skipTicketButton = (Button)findViewById(R.id.skipTicketButton);
        Button editTicketButton = (Button)findViewById(R.id.editTicketButton);
        
	    // Hands the five action buttons to TopMenubarStateFacade, which paints their selected
	    // state; refreshMenuBar draws the initial state.
	    TopMenubarStateFacade.getInstance(MainActivity.this).setCallActionButton(callTicketButton);
	    TopMenubarStateFacade.getInstance(MainActivity.this).setSeatActionButton(seatTicketButton);
	    TopMenubarStateFacade.getInstance(MainActivity.this).setSkipActionButton(skipTicketButton);
	    TopMenubarStateFacade.getInstance(MainActivity.this).setEditActionButton(editTicketButton);
	    TopMenubarStateFacade.getInstance(MainActivity.this).setAddActionButton(addTicketButton);
	    TopMenubarStateFacade.getInstance(MainActivity.this).refreshMenuBar();
	    
	    // Array position i is passed as the menu item index to setMenuItemSelected, so the order
	    // of call, seat, skip and edit here sets which index each button reports.
	    Button menuItemsList[] = new Button[]{callTicketButton, seatTicketButton, skipTicketButton, editTicketButton};
	    for(int i=0; i<menuItemsList.length; i++)
	    {
	    	final int button_pos = i;
	    	Button b = menuItemsList[i];
	    	if(b != null)
	    	{
	    		b.setOnTouchListener(new OnTouchListener()
	    		{
	    			@Override
	    			public boolean onTouch(View v, MotionEvent event)
	    			{
	    				// The selection is marked on ACTION_DOWN, before any click. Returning
	    				// false lets the button's own touch and click handling continue as usual.
	    				if(event.getAction() == MotionEvent.ACTION_DOWN)
	    				{
	    		    		TopMenubarStateFacade.getInstance(MainActivity.this).setMenuItemSelected(button_pos);
	    		    	    TopMenubarStateFacade.getInstance(MainActivity.this).refreshMenuBar();
	    				}
	    				return false;
	    			}
				});
	    	}
	    }

	    // Marks the add action selected and shows the add-ticket popup in the center of the
	    // top-level layout.
	    addTicketButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG,"onClick");
				/***Show the selected button for adding a ticket***/
        		TopMenubarStateFacade.getInstance(MainActivity.this).setMenuItemSelected(TopMenubarStateFacade.MENU_ITEM_ADD_ACTION);
	    	    TopMenubarStateFacade.getInstance(MainActivity.this).refreshMenuBar();
	    	    
				// show the pop up using its corresponding xml; its workflow is handled by AddTicketPopupWorkflowHelper
				LayoutInflater layoutInflater   = (LayoutInflater)MainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);  
				View popupView = layoutInflater.inflate(R.layout.activity_add_ticket_popup, null);
				
                ((EditText) popupView.findViewById(R.id.numberOfPeopleField)).setInputType(0);
                
                // Input type 0 on the people field keeps the soft keyboard from opening for it.
                // The popup is focusable (last argument true), so it takes touch and key input
                // while shown. Each press makes a new popup and a new helper, and that helper is
                // the one getAddTicketPopupWorkflowHelper returns.
                popUp = new PopupWindow(
	            		popupView, 
	            		ViewGroup.LayoutParams.WRAP_CONTENT,  
	            		ViewGroup.LayoutParams.WRAP_CONTENT, 
	            		true);   
				
				addTicketPopupWorkflowHelper = new AddTicketPopupWorkflowHelper(MainActivity.this, popUp);
				
				if(popUp != null)
				{
					popUp.showAtLocation((View) findViewById(R.id.topLevelLayout), Gravity.CENTER, 0, 0);
				}
			}
		});
        
        // Column i uses ticketGroupList.get(i), so the list must hold at least three groups. When
        // it is null, no column is built and only a log line is written.
        List<TicketGroupDAO> ticketGroupList = TicketFacade.getInstance().getTicketGroupList();
        if(ticketGroupList != null)
        {
        	Log.d(TAG, "ticketGroupList.size() == " + ticketGroupList.size());
        	// Clearing first keeps TicketFacade's list views in column order 0..2, which
        	// refreshTables and adjustListViewHeight read by position.
        	TicketFacade.getInstance().getPHListViewRef().clear();

        	for(int i=0; i<ticketGroupResourceList.length; i++)
    		{
    			final TicketGroupDAO ticketGroupDAO = ticketGroupList.get(i);
    			
    			ListView list_view = (ListView) findViewById(ticketGroupResourceList[i]);
    			TicketFacade.getInstance().getPHListViewRef().add(list_view);
    			
    			LinearLayout topLevelLayout = (LinearLayout) findViewById(ticketGroupHeaderTopLevelResourceList[i]);
    			LinearLayout headerContainer = (LinearLayout) findViewById(ticketGroupHeaderResourceList[i]);
    			// A new header is inflated for each column and inserted at position 0 of the
    			// column's container, above the views already there.
    			LinearLayout builtInHeaderLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ticket_group_header_ph, null);

    			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
    					ViewGroup.LayoutParams.WRAP_CONTENT, 
    					ViewGroup.LayoutParams.WRAP_CONTENT);
    			builtInHeaderLayout.setLayoutParams(layoutParams);
    			
    			RelativeLayout headerLayout = (RelativeLayout) builtInHeaderLayout.findViewById(R.id.ticket_group_header);
    			// Stores the header for this column at the column's index.
    			ticketGroupInnerChildList[i] = headerLayout;

    	    	// Queue group colors are read by column index, so getQueueGroupBG needs one
    	    	// parseable entry per column. These calls are outside the try block above, so a
    	    	// bad entry ends init here.
    	    	topLevelLayout.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(i)));
    	    	headerContainer.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(i)));
    	    	headerLayout.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(i)));
    	    	
    	    	((TextView) headerLayout.findViewById(R.id.title_text)).setText(ticketGroupDAO.getTicketQueueLabel());
    	    	((TextView) headerLayout.findViewById(R.id.subtitle_text)).setText("");
    	    	
    	    	((TextView) headerLayout.findViewById(R.id.status_text)).setText(getResources().getString(R.string.ticket_status_wait) + " : ");
    	    	((TextView) headerLayout.findViewById(R.id.num_of_people_text)).setText("" + ticketGroupDAO.getNumOfWaitingPeople());
    	    	
    	    	final Button up_button = (Button) headerLayout.findViewById(R.id.scroll_up_button);
    	    	final Button down_button = (Button) headerLayout.findViewById(R.id.scroll_down_button);
    	    	final Button top_button = (Button)headerLayout.findViewById(R.id.scroll_top_button);
    	    	final Button bottom_button = (Button)headerLayout.findViewById(R.id.scroll_bottom_button);
    	    	final TextView page_index_text = (TextView) headerLayout.findViewById(R.id.page_index_text);
    	    	
    	    	// The group supplies the header's background drawable.
    	    	builtInHeaderLayout.setBackground(ticketGroupDAO.getBackgroundDrawable());
    	    	headerContainer.addView(builtInHeaderLayout, 0);
    	    	// The group keeps its header so refreshTables can later rewrite its waiting count.
    	    	ticketGroupDAO.setGroupHeaderRelativeLayout(headerLayout);
    	    		
    	    	final Button review_button = (Button) findViewById(ticketGroupReviewPastRecordResourceList[i]);
    	    	final Button review_back_button = (Button) findViewById(ticketGroupReviewPastRecordBackResourceList[i]);
    	    	
    	    	// Stored so autoGoBackFromReviewModeToNormalMode can click this column's back
    	    	// button.
    	    	reviewBackButtonList[i] = review_back_button;
    	    	
    	    	final ListView review_list_view = (ListView) findViewById(reviewTicketGroupResourceList[i]);
    	    	
    	    	review_button.setOnTouchListener(CommonUtils.getInstance(MainActivity.this).getBasicOnTouchListener());
    	    	// Entering review marks the group and sends a review request for the group's
    	    	// column. It then swaps the review and back buttons and the normal and review
    	    	// lists. If the review list already has an adapter, that adapter is bound to this
    	    	// header's four paging buttons and page text. The normal and review lists share
    	    	// these header controls, so each switch binds them again.
    	    	review_button.setOnClickListener(new OnClickListener()
    	    	{
    				@Override
    				public void onClick(View v)
    				{
    					ticketGroupDAO.setInReviewMode(true);
    					
    		    		Log.d("TAG","InReviewMode ?? " + ticketGroupDAO.getTicketPrefixHeaderLabel() + " : " + ticketGroupDAO.isInReviewMode());
    					
    		    		/***Request the past tickets of this group***/
        		       	ReviewTicketsRequestDAO requestDAO = new ReviewTicketsRequestDAO();  
        		       	requestDAO.setId(cm.getShopId());
        		       	requestDAO.setShopCode(cm.getShopCode());
        		       	requestDAO.setTel("");
        		       	requestDAO.setTicket_column(ticketGroupDAO.getTicketPrefixHeaderID());
        		       	requestDAO.setTicketGroupDAO(ticketGroupDAO);
        		       	
        		       	// The task is an inner class of the helper, so it is created through the
        		       	// helper instance and run with the request object.
        		       	WebServiceWorkflowHelper.getInstance(MainActivity.this).new ReviewTicketWebServiceTask().execute(requestDAO);

    					review_button.setVisibility(View.GONE);
    					
    					review_back_button.setVisibility(View.VISIBLE);
    					
    					list_view.setVisibility(View.GONE);
    					review_list_view.setVisibility(View.VISIBLE);
    					
    					ITicketListPaginationInterface iTicketListPaginationInterface = (ITicketListPaginationInterface)review_list_view.getAdapter();
    					if(iTicketListPaginationInterface != null)
    					{
    						iTicketListPaginationInterface.setNextPageButton(down_button);
    						iTicketListPaginationInterface.setPreviousPageButton(up_button);
    						iTicketListPaginationInterface.setTopPageButton(top_button);
    						iTicketListPaginationInterface.setBottomPageButton(bottom_button);
    						iTicketListPaginationInterface.setPageHeaderTextView((page_index_text));
    						iTicketListPaginationInterface.updatePageInfo();
    						
    						((ReviewTicketListPaginationAdapter)review_list_view.getAdapter()).notifyDataSetChanged();
    					}
    				}
    			});
    	    	
    	    	review_back_button.setOnTouchListener(CommonUtils.getInstance(MainActivity.this).getBasicOnTouchListener());
    	    	// Leaving review reverses the visibility swap and clears the review column's
    	    	// adapter. Until a new review response fills it, the column has no adapter. The
    	    	// header controls are then bound back to the normal list's adapter.
    	    	review_back_button.setOnClickListener(new OnClickListener()
    	    	{
    				@Override
    				public void onClick(View v)
    				{
    					ticketGroupDAO.setInReviewMode(false);
    		    		
    		    		Log.d("TAG","InReviewMode ?? " + ticketGroupDAO.getTicketPrefixHeaderLabel() + " : " + ticketGroupDAO.isInReviewMode());
    					
    					review_button.setVisibility(View.VISIBLE);
    					review_back_button.setVisibility(View.GONE);
    					
    					list_view.setVisibility(View.VISIBLE);
    					review_list_view.setVisibility(View.GONE);
    					
    					clearReviewTicketColumn(ticketGroupDAO.getTicketPrefixHeaderLabel());
    					
    			    	ITicketListPaginationInterface iTicketListPaginationInterface = (ITicketListPaginationInterface)list_view.getAdapter();
    					if(iTicketListPaginationInterface != null)
    					{
    						iTicketListPaginationInterface.setNextPageButton(down_button);
    						iTicketListPaginationInterface.setPreviousPageButton(up_button);
    						iTicketListPaginationInterface.setPageHeaderTextView((page_index_text));
    						iTicketListPaginationInterface.setTopPageButton(top_button);
    						iTicketListPaginationInterface.setBottomPageButton(bottom_button);
    						iTicketListPaginationInterface.updatePageInfo();
    							
    						((TicketListPaginationAdapter)list_view.getAdapter()).notifyDataSetChanged();
    					}
    				}
    	    	});
    	    	
    	    	// An adapter is created only when the list has none, so a second init keeps the
    	    	// existing adapter and only binds it to the new header's controls again.
    	    	if(list_view != null && ticketGroupDAO != null)
    	    	{
	    	    	if(list_view.getAdapter() == null)
	    	    	{
	    	    		list_view.setAdapter(new TicketListPaginationAdapter(this, ticketGroupDAO));
	    	    	}
	    	    	
	    	    	ITicketListPaginationInterface iTicketListPaginationInterface = (ITicketListPaginationInterface)list_view.getAdapter();
	    	    	iTicketListPaginationInterface.setPreviousPageButton(up_button);
	    	    	iTicketListPaginationInterface.setNextPageButton(down_button);
	    	    	iTicketListPaginationInterface.setTopPageButton(top_button);
	    	    	iTicketListPaginationInterface.setBottomPageButton(bottom_button);
	    	    	
	    	    	iTicketListPaginationInterface.setPageHeaderTextView(page_index_text);
	    			iTicketListPaginationInterface.updatePageInfo();
	    			
	    			// Called inside the loop, so every pass logs the heights of all columns.
	    			adjustListViewElementHeight();
    	    	}
    		}
        }
        else
        {
        	Log.d(TAG, "NO GROUP ITEM retrieved from server...");
        }
    }
    
    public void refreshTables()
	{
		// For each column, refreshes only a list that is visible, meaning not in review, with the
		// group's latest data. It then rewrites the header's waiting count. On the first refresh
		// after a resume, it switches the panel update task to its slow form.
		List<TicketGroupDAO> ticketGroupList = TicketFacade.getInstance().getTicketGroupList();
		
		if(ticketGroupList != null)
		{
			for(int i=0; i< ticketGroupResourceList.length; i++)
			{
				TicketGroupDAO ticketGroupDAO = ticketGroupList.get(i);
				
				// Position i matches group i because init filled this list in column order.
				ListView list_view = TicketFacade.getInstance().getPHListViewRef().get(i);

				ITicketListPaginationInterface iTicketListPaginationInterface = null;
				BaseAdapter baseAdapter = null;

				if((list_view != null) && list_view.getVisibility() == View.VISIBLE)
				{
					// The adapter must implement ITicketListPaginationInterface and extend
					// BaseAdapter; init sets a TicketListPaginationAdapter, which is cast both
					// ways.
					baseAdapter = (BaseAdapter)list_view.getAdapter();
					iTicketListPaginationInterface = (ITicketListPaginationInterface)baseAdapter;
					iTicketListPaginationInterface.updatePageInfo(ticketGroupDAO);
					baseAdapter.notifyDataSetChanged();
				}
				
				if(ticketGroupDAO.getGroupHeaderRelativeLayout() != null)
				{
				 	TextView num_of_people_text = (TextView) ticketGroupDAO.getGroupHeaderRelativeLayout().findViewById(R.id.num_of_people_text);
				 	if(num_of_people_text != null)
				 	{
				 		num_of_people_text.setText("" + ticketGroupDAO.getNumOfWaitingPeople());
				 	}
				}
				
				// The check sits inside the loop, but the first pass sets the flag, so the task
				// switch happens at most once until onResume clears the flag again.
				if(WebserviceState.getInstance().isFirstTimeMqttTriggerRefreshSuccess() == false)
				{
					workflowHelper.stopUpdateTicketPanelAsynchronousTask();
					WebserviceState.getInstance().setFirstTimeMqttTriggerRefreshSuccess(true);
					workflowHelper.startSlowUpdateTicketPanelAsynchronousTask(this);
				}
			}
		}
	}
    public void refreshTables(TicketGroupDAO ticketModified) 
	{
    	
    	// Works on the single queue list and review list registered by setTableView, which must
    	// have run before this call. It rebuilds allGroups, rebinds the review buttons, refreshes
    	// paging, recolors the header text with the customization font color, requests a new
    	// review, updates counts and group buttons, and applies the same first-refresh switch as
    	// refreshTables().
    	LinearLayout headerorg = (LinearLayout) findViewById(R.id.queue_list_header_container);
    	LinearLayout headerorg_review = (LinearLayout) findViewById(R.id.review_list_header_container);
    	
    	LinearLayout header = (LinearLayout) headerorg.findViewById(R.id.ticket_group_header_container);
    	LinearLayout header_review = (LinearLayout) headerorg_review.findViewById(R.id.ticket_group_header_container);
    	
        ListView list_view = TicketFacade.getInstance().getListViewRef();
        ListView review_list_view = TicketFacade.getInstance().getReviewListViewRef();
    	
		// allGroups is rebuilt from every group before the queue list's page info is updated with
		// the modified group.
		updateAllGroups();
		// Rebinds the review buttons so their listeners act on the modified group.
		updateReviewList(ticketModified);

    	ITicketListPaginationInterface iTicketListPaginationInterface = (ITicketListPaginationInterface)list_view.getAdapter();
    	iTicketListPaginationInterface.updatePageInfo(ticketModified);
		((TicketListPaginationAdapter)list_view.getAdapter()).notifyDataSetChanged();
    	
    	((TextView) header.findViewById(R.id.num_of_people_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header.findViewById(R.id.title_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header.findViewById(R.id.subtitle_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	
    	((TextView) header_review.findViewById(R.id.num_of_people_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header_review.findViewById(R.id.title_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header_review.findViewById(R.id.subtitle_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	
    	((TextView) header.findViewById(R.id.status_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header.findViewById(R.id.num_of_people_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header_review.findViewById(R.id.status_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	
    	((TextView) header.findViewById(R.id.page_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header_review.findViewById(R.id.page_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header.findViewById(R.id.page_index_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	((TextView) header_review.findViewById(R.id.page_index_text)).setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
    	
    	// Every call sends a new review request for the modified group's column, using the shop id
    	// and code from the static ConfigManager.
    	ReviewTicketsRequestDAO requestDAO = new ReviewTicketsRequestDAO();  
       	requestDAO.setId(cm.getShopId());
       	requestDAO.setShopCode(cm.getShopCode());
       	requestDAO.setTel("");
       	requestDAO.setTicket_column(ticketModified.getTicketPrefixHeaderID());
       	requestDAO.setTicketGroupDAO(ticketModified);

       	WebServiceWorkflowHelper.getInstance(MainActivity.this).new ReviewTicketWebServiceTask().execute(requestDAO);
    	
		// The review list may have no adapter yet; the null check skips paging until one is set.
		iTicketListPaginationInterface = (ITicketListPaginationInterface)review_list_view.getAdapter();
		if(iTicketListPaginationInterface != null)
		{
			iTicketListPaginationInterface.updatePageInfo();
			((ReviewTicketListPaginationAdapter)review_list_view.getAdapter()).notifyDataSetChanged();
			
		}
    	
		// The waiting count in the group's own header is rewritten only when init gave the group a
		// header layout.
		if(ticketModified.getGroupHeaderRelativeLayout() != null)
		{
		 	TextView num_of_people_text = (TextView)ticketModified.getGroupHeaderRelativeLayout().findViewById(R.id.num_of_people_text);
		 	if(num_of_people_text != null)
		 	{
		 		num_of_people_text.setText("" + ticketModified.getNumOfWaitingPeople());
		 	}
		}
		
		// Relabels every group button from the current ticket lists.
		updateGroupButton();
		
		if(WebserviceState.getInstance().isFirstTimeMqttTriggerRefreshSuccess() == false)
		{
			workflowHelper.stopUpdateTicketPanelAsynchronousTask();
			WebserviceState.getInstance().setFirstTimeMqttTriggerRefreshSuccess(true);
			workflowHelper.startSlowUpdateTicketPanelAsynchronousTask(this);
		}
    }
    
    public void updateAllGroups()
    {
    	// Empties allGroups, then passes each group to sortAllTicketList in list order, so
    	// allGroups holds only what those calls add. A null group list throws here, unlike
    	// refreshTables(), which checks for null.
    	allGroups.clearTicketList();
    	
		List<TicketGroupDAO> ticketGroupList = TicketFacade.getInstance().getTicketGroupList();
    	
    	for(int i=0; i<ticketGroupList.size(); i++)
    	{
    		TicketGroupDAO groupOrg = ticketGroupList.get(i);
    		allGroups.sortAllTicketList(groupOrg);
    	}
    	
    }
    
    public void setTableView()
    {
		List<TicketGroupDAO> ticketGroupList = TicketFacade.getInstance().getTicketGroupList();
    	// Selection 0 shows the combined allGroups. A selection n of 1 or more shows
    	// ticketGroupList.get(n − 1), so 2 shows the second group.
    	int selectedItem = GroupButtonsStateFacade.getInstance(MainActivity.this).getGroupItemSelected();
    	if (selectedItem == 0)
    	{
    		setTableView(this.allGroups);
    	}
    	else
    	{
    		setTableView(ticketGroupList.get(selectedItem - 1));
    	}
    }
    
    public void setTableView(TicketGroupDAO ticketGroupDAO)
    {
	    // Every call inflates two new headers and appends them to the queue and review header
	    // containers, so repeated calls add further headers. The list views are registered in
	    // TicketFacade for refreshTables(TicketGroupDAO).
	    LinearLayout builtInHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.ticket_group_header, null);
	    LinearLayout review_builtInHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.ticket_group_header, null);
	    
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		builtInHeader.setLayoutParams(layoutParams);
		review_builtInHeader.setLayoutParams(layoutParams);

	    RelativeLayout headerLayout = (RelativeLayout) builtInHeader.findViewById(R.id.ticket_group_header);
	    RelativeLayout review_headerLayout = (RelativeLayout) review_builtInHeader.findViewById(R.id.ticket_group_header);
	    
	    final ListView list_view = (ListView) findViewById(R.id.queue_list);
        TicketFacade.getInstance().setListViewRef(list_view);
        final ListView review_list_view = (ListView) findViewById(R.id.queue_list_review);
        TicketFacade.getInstance().setReviewListViewRef(review_list_view);
    	
        LinearLayout inLayout = (LinearLayout) findViewById(R.id.queue_list_header_container);
        LinearLayout review_inLayout = (LinearLayout) findViewById(R.id.review_list_header_container);
        
        inLayout.addView(builtInHeader);
        review_inLayout.addView(review_builtInHeader);
        
	    ((TextView) headerLayout.findViewById(R.id.status_text)).setText(getResources().getString(R.string.ticket_status_wait) + " : ");
	    ((TextView) review_headerLayout.findViewById(R.id.status_text)).setText(getResources().getString(R.string.ticket_status_wait) + " : ");
	   
	    final Button up_button = (Button) headerLayout.findViewById(R.id.scroll_up_button);
	    final Button down_button = (Button) headerLayout.findViewById(R.id.scroll_down_button);
	    final Button top_button = (Button)headerLayout.findViewById(R.id.scroll_top_button);
	    final Button bottom_button = (Button)headerLayout.findViewById(R.id.scroll_bottom_button);

	    // An adapter is created only if the list has none; an existing adapter is kept and only
	    // bound to this call's header buttons and the header container.
	    if(list_view != null && ticketGroupDAO != null)
    	{
	       	if(list_view.getAdapter() == null)
	       	{
	       		list_view.setAdapter(new TicketListPaginationAdapter(this, ticketGroupDAO));
	       	}
	       	
    		ITicketListPaginationInterface iTicketListPaginationInterface = (ITicketListPaginationInterface)list_view.getAdapter();
	       	iTicketListPaginationInterface.setPreviousPageButton(up_button);
	       	iTicketListPaginationInterface.setNextPageButton(down_button);
	       	iTicketListPaginationInterface.setTopPageButton(top_button);
	       	iTicketListPaginationInterface.setBottomPageButton(bottom_button);
	       	iTicketListPaginationInterface.setGroupHeaderLayout(inLayout);
			iTicketListPaginationInterface.updatePageInfo();
    	}
    }
	
	public void updateReviewList(TicketGroupDAO ticketGroupDAO)
    {    	        
        // Rebinds the single review and back buttons on each call. The listeners capture the given
        // group, so the latest call decides which group is marked. Clicks swap the queue and
        // review lists and their header containers, and set the reviewMode field to match.
        final ListView list_view = (ListView) findViewById(R.id.queue_list);

    	final Button review_button = (Button) findViewById(R.id.reviewPastRecordButton);
    	final Button review_back_button = (Button) findViewById(R.id.reviewPastRecordBackButton);
    	
    	final ListView review_list_view = (ListView) findViewById(R.id.queue_list_review);
    	
    	final LinearLayout queueHeaderContainer = (LinearLayout) findViewById(R.id.queue_list_header_container);
    	final LinearLayout reviewHeaderContainer = (LinearLayout) findViewById(R.id.review_list_header_container);
    	
    	review_button.setOnTouchListener(CommonUtils.getInstance(this).getBasicOnTouchListener());
    	review_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ticketGroupDAO.setInReviewMode(true);
				reviewMode = true;
				
				review_button.setVisibility(View.GONE);
				review_back_button.setVisibility(View.VISIBLE);
				
				list_view.setVisibility(View.GONE);
				review_list_view.setVisibility(View.VISIBLE);
				
				queueHeaderContainer.setVisibility(View.GONE);
				reviewHeaderContainer.setVisibility(View.VISIBLE);
			}
		});
    	
    	review_back_button.setOnTouchListener(CommonUtils.getInstance(this).getBasicOnTouchListener());
    	review_back_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ticketGroupDAO.setInReviewMode(false);
				reviewMode = false;
				
				review_button.setVisibility(View.VISIBLE);
				review_back_button.setVisibility(View.GONE);
				
				list_view.setVisibility(View.VISIBLE);
				review_list_view.setVisibility(View.GONE);
				
				queueHeaderContainer.setVisibility(View.VISIBLE);
				reviewHeaderContainer.setVisibility(View.GONE);
			}
    	});
    }
	
	public void fillReviewTicketColumn(ReviewTicketGroupDAO ticketGroupDAO)
	{
		// A new adapter is made on each call. The column comes from the label's first letter: "C"
		// gives 'C' − 'A' = 2, so labels must start with A, B or C to stay inside the three-entry
		// arrays. The column header's paging controls are bound before the adapter is placed on
		// the review list.
		ReviewTicketListPaginationAdapter reviewTicketListPaginationAdapter = new ReviewTicketListPaginationAdapter(this, ticketGroupDAO);
    	int column_index = ticketGroupDAO.getTicketPrefixHeaderLabel().charAt(0) - 'A';
    	
    	LinearLayout topLevelLayout = (LinearLayout) findViewById(ticketGroupHeaderTopLevelResourceList[column_index]);
		LinearLayout headerContainer = (LinearLayout) topLevelLayout.findViewById(ticketGroupHeaderResourceList[column_index]);
		// The inner container is the header that init inflated and inserted into this column.
		LinearLayout innerContainer = (LinearLayout) headerContainer.findViewById(R.id.ticket_group_header_container);
		
		RelativeLayout headerLayout = (RelativeLayout) innerContainer.findViewById(R.id.ticket_group_header);

    	final Button up_button_review = (Button) headerLayout.findViewById(R.id.scroll_up_button);
    	final Button down_button_review = (Button) headerLayout.findViewById(R.id.scroll_down_button);
    	final Button top_button_review = (Button) headerLayout.findViewById(R.id.scroll_top_button);
    	final Button bottom_button_review = (Button) headerLayout.findViewById(R.id.scroll_bottom_button);
    	final TextView page_index_text = (TextView) headerLayout.findViewById(R.id.page_index_text);

    	reviewTicketListPaginationAdapter.setNextPageButton(down_button_review);
    	reviewTicketListPaginationAdapter.setPreviousPageButton(up_button_review);
    	reviewTicketListPaginationAdapter.setTopPageButton(top_button_review);
    	reviewTicketListPaginationAdapter.setBottomPageButton(bottom_button_review);
    	reviewTicketListPaginationAdapter.setPageHeaderTextView(page_index_text);
    	reviewTicketListPaginationAdapter.updatePageInfo();
		
    	final ListView ticket_selected_list = (ListView) findViewById(reviewTicketGroupResourceList[column_index]);
		ticket_selected_list.setAdapter(reviewTicketListPaginationAdapter);
	}
	
	public void refreshReviewTicketColumn(ReviewTicketGroupDAO ticketGroupDAO)
	{
    	// Reuses the column's adapter if it has one. In that case only the up, down and page-text
    	// controls are rebound before the adapter is updated with the new data and notified. With
    	// no adapter, for example after clearReviewTicketColumn, the column is built through
    	// fillReviewTicketColumn.
    	int column_index = ticketGroupDAO.getTicketPrefixHeaderLabel().charAt(0) - 'A';
    	final ListView ticket_selected_list = (ListView) findViewById(reviewTicketGroupResourceList[column_index]);
    	
    	
    	LinearLayout topLevelLayout = (LinearLayout) findViewById(ticketGroupHeaderTopLevelResourceList[column_index]);
		LinearLayout headerContainer = (LinearLayout) topLevelLayout.findViewById(ticketGroupHeaderResourceList[column_index]);
		LinearLayout innerContainer = (LinearLayout) headerContainer.findViewById(R.id.ticket_group_header_container);
		RelativeLayout headerLayout = (RelativeLayout) innerContainer.findViewById(R.id.ticket_group_header);
    	
    	final Button up_button_review = (Button) headerLayout.findViewById(R.id.scroll_up_button);
    	final Button down_button_review = (Button) headerLayout.findViewById(R.id.scroll_down_button);
    	final TextView page_index_text = (TextView) headerLayout.findViewById(R.id.page_index_text);
    	
    	
		BaseAdapter baseAdapter = (BaseAdapter)ticket_selected_list.getAdapter();
		if(baseAdapter != null)
		{
	    	ITicketListPaginationInterface iTicketListPaginationInterface = (ITicketListPaginationInterface)baseAdapter;

			iTicketListPaginationInterface.setNextPageButton(down_button_review);
			iTicketListPaginationInterface.setPreviousPageButton(up_button_review);
			iTicketListPaginationInterface.setPageHeaderTextView(page_index_text);
			
			iTicketListPaginationInterface.updatePageInfo(ticketGroupDAO);
			
			baseAdapter.notifyDataSetChanged();
		}
		else
		{
			// no adapter set for this column yet; fill it
			fillReviewTicketColumn(ticketGroupDAO);
		}
	}
	
	public void clearReviewTicketColumn(String group_prefix_label)
	{
    	// Same letter-to-column rule as above. A null adapter makes the next
    	// refreshReviewTicketColumn for this column go through fillReviewTicketColumn.
    	int column_index = group_prefix_label.charAt(0) - 'A';
    	final ListView ticket_selected_list = (ListView) findViewById(reviewTicketGroupResourceList[column_index]);
    	ticket_selected_list.setAdapter(null);
	}

	public void updateGroupButton()
	{
		TicketGroupDAO ticketGroupDAO;
		// Each group's prefix header ID must parse as an int, or parseInt throws. The parsed
		// value, unless it is 100, is used directly as the index into both ticketGroupList and
		// groupButtonList. The label is the prefix plus the first ticket's call number, if any:
		// prefix "A" with call number 12 gives "A12", 3 characters, so size 33.
		List<TicketGroupDAO> ticketGroupList = TicketFacade.getInstance().getTicketGroupList();

		for(int i=0; i<ticketGroupList.size(); i++)
		{
			int ticketPrefixHeaderID = Integer.parseInt(ticketGroupList.get(i).getTicketPrefixHeaderID());
			if (ticketPrefixHeaderID != GROUP_BUTTON_ID)
			{
				ticketGroupDAO = ticketGroupList.get(ticketPrefixHeaderID);
				
				String temp = ticketGroupDAO.getTicketPrefixHeaderLabel();
				
				if (ticketGroupDAO.getTicketList().size() != 0)
				{
					temp += ticketGroupDAO.getTicketList().get(0).getTicketCallNumber();
				}

				groupButtonList[ticketPrefixHeaderID].setText(temp);
				groupButtonList[ticketPrefixHeaderID].setTextSize(getTitleTextSize(temp));
			}
		}
	}
	
	@Override
	public void newApkVersionDetected()
	{
		Log.d(TAG,"!!! newApkVersionDetected");
		CommonUtils.getInstance().printToast(MainActivity.this, getResources().getString(R.string.new_apk_version_detected));
		AppsAutoUpdateManager.getInstance(MainActivity.this).installNewApkVersion();
	}
	
	@Override
	public void sameApkVersionDetected()
	{
		Log.d(TAG,"!!! sameApkVersionDetected");
		CommonUtils.getInstance().printToast(MainActivity.this, getResources().getString(R.string.same_apk_version_detected));
	}
	
	public void openLockScreenPanel()
	{
		// This activity is finished before the lock screen starts, so it is not left below it.
		Intent i = new Intent(MainActivity.this, LockScreenActivity.class);
		finish();
		startActivity(i);
	}
	
	@Override
	public void idleTimeoutOccurred()
	{
		openLockScreenPanel();
	}

	@Override
	public void notifyFirstTicketArrivedCallback()
	{
		startRemindStaffOfOutstandingTicket();
	}

	public void startRemindStaffOfOutstandingTicket()
	{
		// The screen saver is shown over the top-level layout, and CommonUtils then sends its
		// first-ticket notice.
		ScreenSaverFacade.getInstance().startScreenSaver(this, findViewById(R.id.topLevelLayout));
		CommonUtils.getInstance().notifyFirstTicketArrival(this);
	}

	public void stopRemindStaffOfOutstandingTicket()
	{
		// Also called from onPause through ScreenSaverFacade directly, so the saver never stays up
		// once the activity is paused.
		ScreenSaverFacade.getInstance().stopScreenSaver();
	}
	
	private float getTitleTextSize(String ticketNumText)
	{
		// Maps label length to size: 0 to 3 characters give 33, exactly 4 give 30, and 5 or more
		// give 22. So "A123" gets 30 and "A1234" gets 22. setTextSize(float) takes the value in
		// scaled pixels.
		float textSizeResult = 33;
		int SizeThreshold = 4;
		if (ticketNumText.length() < SizeThreshold)
		{
			textSizeResult = 33;
		}
		else if (ticketNumText.length() < SizeThreshold + 1)
		{
			textSizeResult = 30;
		}
		else
		{
			textSizeResult = 22;
		}
		return textSizeResult;
	}
	
	public void playSound(String sWords)
	{
		// put a space before the first digit so the prefix is spoken apart from the number
		String spacedWords = sWords;
		for(int a=0; a<sWords.length(); a++)
		{
			char c = sWords.charAt(a);
			if(Character.isDigit(c))
			{
				// replaceFirst reads the digit as a pattern, which matches only that digit. Since
				// no earlier character is a digit, its first match is at position a. A string
				// without digits is spoken unchanged.
				spacedWords = sWords.replaceFirst(String.valueOf(c), " " + c);
				break;
			}
		}
		
        textToSpeech.setSpeechRate(0.8f);
        
		textToSpeech.playEarcon("[dd]", TextToSpeech.QUEUE_ADD, null);
		
		textToSpeech.setLanguage(new Locale("yue", "HK"));
		
		textToSpeech.playSilence(100, TextToSpeech.QUEUE_ADD, null);
		textToSpeech.speak(spacedWords, TextToSpeech.QUEUE_ADD, null);
		textToSpeech.setLanguage(new Locale("en", "US"));
		textToSpeech.playSilence(100, TextToSpeech.QUEUE_ADD, null);
		textToSpeech.setSpeechRate(0.5f);
		textToSpeech.speak(sWords, TextToSpeech.QUEUE_ADD, null);
	}
	
	public void mqttIconOn()
	{
		// Yellow marks a connected MQTT session, the same color onStart uses for a connected
		// manager.
		TextView tv = (TextView) findViewById(R.id.mqtt_status);
		tv.setBackgroundColor(Color.YELLOW);
	}
	
	public void mqttIconOff()
	{
		TextView tv = (TextView) findViewById(R.id.mqtt_status);
		// Black marks the disconnect, and the message is also written to the log file and shown
		// through CommonUtils.
		tv.setBackgroundColor(Color.BLACK);
		LogWriter.getInstance().appendErrorToLog("Disconnected from server");
		CommonUtils.getInstance().appendErrorMsg(MainActivity.this, "Disconnected from server");
	}
}
