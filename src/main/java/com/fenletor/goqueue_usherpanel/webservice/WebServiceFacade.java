/*
 * Builds HTTP endpoints for a queue-ticket server and sends ticket actions to it, giving the usher
 * panel one shared entry point for its remote calls. Every URL getter reads the base address from
 * the static ConfigManager, puts ConfigManager.HTTP_HEADER in front when the address lacks it, and
 * appends a fixed path. Most of those paths take the form "/service.ashx?action=<name>". Each
 * request method creates a new JSONParser, gathers its parameters (if any) as name/value pairs
 * under the public KEY_ constants, and sends them by GET or POST, returning either the raw reply
 * text or a JSONObject. A ConfigManager must be supplied through getInstance(ConfigManager) or
 * setConfigManager before any URL is built, because every getter calls configManager.getURL()
 * without a null check.
 */
package com.fenletor.goqueue_usherpanel.webservice;

import android.util.Log;

import com.fenletor.goqueue_usherpanel.model.CallTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.GlobalAppsConfigRequest;
import com.fenletor.goqueue_usherpanel.model.GlobalAppsCustomizationRequest;
import com.fenletor.goqueue_usherpanel.model.ModifyTicketPeopleRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ModifyTicketSpecialRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ModifyTicketStatusRequestDAO;
import com.fenletor.goqueue_usherpanel.model.QueueRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ReprintTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ReviewTicketsRequestDAO;
import com.fenletor.goqueue_usherpanel.model.SeatTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.SkipTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.UpdateTicketPanelRequestDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one eagerly created instance but keeps its configuration in a static field. Every caller
 * therefore shares one ConfigManager, whether it set it through getInstance or through the
 * instance setter, and the last one set wins for all of them.
 */
public class WebServiceFacade {
	/**
	 * Tag passed to every Log.d call in this class; the trailing " :: " is part of the tag text
	 * itself.
	 */
	public static String TAG = "WebServiceFacade :: ";
	// ================ CONSTANTS Generic ====================== //
	public static String KEY_action = "action";
	public static String KEY_SUCCESS = "success";
	public static String KEY_SUCCESS_MSG = "success_msg";
	public static String KEY_ERROR = "error";
	public static String KEY_ERROR_MSG = "error_msg";

	/**
	 * Created during class initialization, before any ConfigManager exists, so the instance is
	 * only usable for requests after configManager has been set.
	 */
	private static WebServiceFacade ourInstance = new WebServiceFacade();
	/**
	 * Static, so it is shared by every holder of the instance and replaced whenever
	 * getInstance(ConfigManager) or setConfigManager runs. It is null until then, and each URL
	 * getter would then fail on configManager.getURL().
	 */
	private static ConfigManager configManager;

	/**
	 * Private so callers go through getInstance; it sets nothing, leaving configManager to the
	 * static and instance setters.
	 */
	private WebServiceFacade() {
	}

	// ======= Singleton
	public static WebServiceFacade getInstance() {
		// Returns the shared instance without touching configManager, so it depends on an earlier
		// getInstance(ConfigManager) or setConfigManager call having stored one.
		return ourInstance;
	}

	public static WebServiceFacade getInstance(ConfigManager configMgr) {
		// Overwrites the shared configManager on every call, even with null, and then returns the
		// same instance as the no-argument form.
		configManager = configMgr;
		return ourInstance;
	}

	// ======= Getter/Setter
	public void setConfigManager(ConfigManager configMgr) {
		// Writes the static field, so the change is seen by every holder of the instance and by
		// every later URL build.
		configManager = configMgr;
	}

	public ConfigManager getConfigManager() {
		return configManager;
	}

	// =========== Action methods =========================
	// =========== Get App Config
	public static String KEY_GlobalConfig = "GlobalConfig";
	/**
	 * Appended after the base address. For example, a configured base of server:8080 without the
	 * prefix yields HTTP_HEADER + "server:8080" + "/goqueue.json".
	 */
	private static String globalConfigURL = "/goqueue.json";

	public String getGlobalConfigURL() {
		// Adds ConfigManager.HTTP_HEADER only when the stored address does not already begin with
		// it, so a prefixed base is not prefixed twice. startsWith is an exact, case-sensitive
		// match. The address is re-read on each call, so a replaced ConfigManager takes effect on
		// the next request.
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + globalConfigURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ globalConfigURL;
		}
	}

	private static String globalCustomizationURL = "/goqueue_customization.json";

	public String getGlobalCustomizationURL() {
		// Same prefix rule as getGlobalConfigURL; only the appended customization path differs.
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + globalCustomizationURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ globalCustomizationURL;
		}
	}

	/* filed for READ for "GlobalConfig" */
	public static String KEY_globalConfig_queuetype = "queuetype";
	/**
	 * Field names read from the global configuration JSON. This class only declares them;
	 * getAppsGlobalConfig returns the fetched object whole without reading any of them.
	 */
	public static String KEY_globalConfig_min = "min";
	public static String KEY_globalConfig_max = "max";
	public static String KEY_globalConfig_prefix = "prefix";
	public static String KEY_globalConfig_label = "label";
	public static String KEY_globalConfig_category = "category";
	public static String KEY_globalConfig_shopcode = "shopcode";
	public static String KEY_globalConfig_shopaddress = "shopaddress";
	public static String KEY_globalConfig_shopaddress_en = "shopaddressEN";
	public static String KEY_globalConfig_specialrequest = "specialrequest";
	public static String KEY_globalConfig_backupip = "backupip";

	public static String KEY_globalConfig_printerip = "printerip";
	public static String KEY_globalConfig_printer_always_open = "printerAlwaysOpen";
	public static String KEY_globalConfig_serverip = "serverip";
	public static String KEY_globalConfig_maxrequest = "maxrequest";
	public static String KEY_globalConfig_maxrequestmsg = "maxrequestmsg";
	public static String KEY_globalConfig_paxwarning = "paxwarning";
	public static String KEY_globalConfig_paxwarningmsg = "paxwarningmsg";
	public static String KEY_globalConfig_paxwarningmsg_en = "paxwarningmsgEN";
	/**
	 * These are JSON key names under which settings are looked up, not the values those settings
	 * hold.
	 */
	public static String KEY_globalConfig_password = "password";
	public static String KEY_globalConfig_lockscreen_password = "lockscreen";
	public static String KEY_globalConfig_skipall_password = "skipall";
	public static String KEY_globalConfig_clientsettings_password = "clientsettings";
	public static String KEY_globalConfig_ushersettings_password = "ushersettings";
	/**
	 * The ushersettings part appears only in the Java names; the key strings themselves are plain
	 * "CallNumber" and "ScreenSaver".
	 */
	public static String KEY_globalConfig_ushersettings_CallNumber = "CallNumber";
	public static String KEY_globalConfig_ushersettings_ScreenSaver = "ScreenSaver";

	public static String KEY_globalConfig_queue_interruptable = "queueInterruptable";
	public static String KEY_globalConfig_print_from = "printFrom";
	public static String KEY_globalConfig_layout = "layout";
	public static String KEY_globalConfig_sound_from = "soundFrom";

	public static String KEY_globalConfig_list_num = "listNumPerPage";
	public static String KEY_globalConfig_review_num = "reviewNumPerPage";

	public static String KEY_globalConfig_counter = "counter";
	public static String KEY_globalConfig_counter_list = "list";

	/**
	 * Field names for the customization JSON fetched by getAppsGlobalCustomization, which returns
	 * the object without reading any of them here.
	 */
	public static String KEY_globalCustomization_menuitemcalled = "menu_item_called";
	public static String KEY_globalCustomization_queuegroup = "queue_group";
	public static String KEY_globalCustomization_buttons_default = "buttons_default";
	public static String KEY_globalCustomization_button_selected = "button_selected";
	public static String KEY_globalCustomization_num_of_ppl_field = "numOfPplField";
	public static String KEY_globalCustomization_number_button = "numberButton";
	public static String KEY_globalCustomization_top = "top";
	public static String KEY_globalCustomization_bottom = "bottom";
	public static String KEY_globalCustomization_background = "background";
	public static String KEY_globalCustomization_font = "font";
	public static String KEY_globalCustomization_ticket = "ticket";
	public static String KEY_globalCustomization_ticketHeight = "height";
	public static String KEY_globalCustomization_ticketNoZh = "ticketNoZh";
	public static String KEY_globalCustomization_ticketNoEn = "ticketNoEn";
	public static String KEY_globalCustomization_numOfPplZh = "numOfPplZh";
	public static String KEY_globalCustomization_numOfPplEn = "numOfPplEn";
	public static String KEY_globalCustomization_alertZh = "alertZh";
	public static String KEY_globalCustomization_alertEn = "alertEn";
	public static String KEY_globalCustomization_expiredZh = "expiredZh";
	public static String KEY_globalCustomization_expiredEn = "expiredEn";

	public static String KEY_globalConfig_period = "period";
	public static String KEY_globalConfig_period_code = "code";
	/**
	 * The period "label" and "category" keys hold the same strings as KEY_globalConfig_label and
	 * KEY_globalConfig_category, so either constant reads the same field of whichever object it is
	 * applied to.
	 */
	public static String KEY_globalConfig_period_label = "label";
	public static String KEY_globalConfig_period_from = "from";
	public static String KEY_globalConfig_period_to = "to";
	public static String KEY_globalConfig_period_date = "date";
	public static String KEY_globalConfig_period_category = "category";

	// =========== remote printer to reload receipt ticket
	public static String KEY_Reload_receiptTicketPanel = "openConfig";
	/**
	 * Must stay below KEY_action and KEY_Reload_receiptTicketPanel, because Java rejects a static
	 * initializer that uses a later-declared static field by simple name. The result is
	 * "/service.ashx?action=openConfig".
	 */
	private static String reloadReceiptTicketPanelURL = "/service.ashx?"
			+ KEY_action + "=" + KEY_Reload_receiptTicketPanel;

	// ========== remote printer to reprint receipt ticket
	public static String KEY_reprint_receiptTicket = "reprint";
	/**
	 * Resolves to "/service.ashx?action=reprint". getReprintReceiptTicketToRemote hands its four
	 * ticket fields to the GET helper together with this URL.
	 */
	private static String reprintReceiptTicketURL = "/service.ashx?"
			+ KEY_action + "=" + KEY_reprint_receiptTicket;

	/**
	 * Public so callers can read the reload address directly; it follows the same prefix rule as
	 * the other getters.
	 */
	public String getReloadReceiptTicketPanelURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + reloadReceiptTicketPanelURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ reloadReceiptTicketPanelURL;
		}
	}

	public String getReprintReceiptTicketToRemoteURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + reprintReceiptTicketURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ reprintReceiptTicketURL;
		}
	}

	// =========== Acquire next queue number
	public static String KEY_QUEUE_action_value = "requestTicket";
	/**
	 * Resolves to "/service.ashx?action=requestTicket"; getNextQueueNumber posts the new-ticket
	 * fields to it.
	 */
	private static String queueURL = "/service.ashx?" + KEY_action + "="
			+ KEY_QUEUE_action_value;

	/* filed for POST for new ticket */
	public static String KEY_QUEUE_id = "id";
	/**
	 * Keys written by getNextQueueNumber. The id, shopCode and tel keys are reused unchanged by
	 * getReviewTicketsRequest.
	 */
	public static String KEY_QUEUE_shopCode = "shopCode";
	public static String KEY_QUEUE_tel = "tel";
	public static String KEY_QUEUE_ppl = "ppl";
	public static String KEY_QUEUE_ticket_column = "ticket_column";
	public static String KEY_QUEUE_specialrequest = "specialrequest";
	public static String KEY_QUEUE_category = "category";

	/* filed for READ for new ticket */
	public static String KEY_QUEUE_response = "response";
	/**
	 * Field names of the new-ticket reply. None is read in this class, which returns the
	 * JSONObject whole, but KEY_QUEUE_time is also sent as the creation-time parameter of the
	 * reprint request.
	 */
	public static String KEY_QUEUE_date = "date";
	public static String KEY_QUEUE_time = "time";
	public static String KEY_QUEUE_code = "code";
	public static String KEY_QUEUE_numberC = "numberC";
	public static String KEY_QUEUE_numberX = "number";
	public static String KEY_QUEUE_request = "request";
	public static String KEY_QUEUE_shopName = "shopName";
	public static String KEY_QUEUE_shopAddress = "shopAddress";
	public static String KEY_QUEUE_shopTel = "shopTel";

	private String getNextQueueNumberURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + queueURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL() + queueURL;
		}
	}

	// =========== Update DisplayPanel JSON Arr
	public static String KEY_UpdateTicketPanel_action_value = "updateTicketPanel";
	/**
	 * Resolves to "/service.ashx?action=updateTicketPanel", the target of getUpdateTicketPanel's
	 * POST.
	 */
	private static String updateTicketPanelURL = "/service.ashx?" + KEY_action
			+ "=" + KEY_UpdateTicketPanel_action_value;

	/* field for update_display_panel technique */
	public static String KEY_showLate = "showLate";
	/**
	 * KEY_showLate and KEY_showLate_x hold the same string, as do KEY_number_x and
	 * KEY_QUEUE_numberX, so each pair names one field. Only KEY_showLate is sent from this class.
	 */
	public static String KEY_number_x = "number";
	public static String KEY_current_x = "current";
	public static String KEY_lateDuration = "lateDuration";
	public static String KEY_showLate_x = "showLate";
	public static String KEY_table_x = "table";

	private String getUpdateTicketPanelURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + updateTicketPanelURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ updateTicketPanelURL;
		}
	}

	// =========== call ticket
	public static String KEY_ticket = "ticket";
	/**
	 * KEY_group ("group") is the wire name for the ticket column in the call, seat, skip, status,
	 * people and special-request posts, and for the ticket prefix in the reprint request.
	 */
	public static String KEY_called = "called";
	public static String KEY_seated = "seated";
	public static String KEY_requeue = "requeue";
	public static String KEY_timestamp = "timestamp";
	public static String KEY_seattime = "seattime";
	public static String KEY_skiptime = "skiptime";
	public static String KEY_pax = "pax";
	public static String KEY_group = "group";
	public static String KEY_ticketNo = "ticketNo";
	public static String KEY_specialrequest = "specialrequest";
	public static String KEY_memberId = "memberId";
	public static String KEY_tel = "tel";

	public static String KEY_CallTicket_action_value = "callTicket";
	/**
	 * Resolves to "/service.ashx?action=callTicket".
	 */
	private static String callTicketURL = "/service.ashx?" + KEY_action + "="
			+ KEY_CallTicket_action_value;

	private String getCallTicketURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + callTicketURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ callTicketURL;
		}
	}

	// =========== seat  ticket
	public static String KEY_SeatTicket_action_value = "seatedTicket";
	/**
	 * The action value is "seatedTicket", giving "/service.ashx?action=seatedTicket".
	 */
	private static String seatTicketURL = "/service.ashx?" + KEY_action + "="
			+ KEY_SeatTicket_action_value;

	private String getSeatTicketURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + seatTicketURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ seatTicketURL;
		}
	}

	// =========== Skip one or more ticket
	public static String KEY_SkipTicket_action_value = "skipTicket";
	/**
	 * Resolves to "/service.ashx?action=skipTicket", used for skipping a single ticket.
	 */
	private static String skipTicketURL = "/service.ashx?" + KEY_action + "="
			+ KEY_SkipTicket_action_value;

	private String getSkipTicketURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + skipTicketURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ skipTicketURL;
		}
	}

	public static String KEY_SkipAllTicket_action_value = "skipAllTicket";
	/**
	 * Resolves to "/service.ashx?action=skipAllTicket"; getSkipAllTicketRequest posts to it with
	 * no parameters.
	 */
	private static String skipAllTicketURL = "/service.ashx?" + KEY_action + "="
			+ KEY_SkipAllTicket_action_value;

	private String getSkipAllTicketURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + skipAllTicketURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ skipAllTicketURL;
		}
	}

	// ================ modify ticket status
	public static String 
	KEY_shop_id = "shop_id",
	KEY_ticket_no = "ticket_no",
	KEY_ticket_column = "ticket_column",
	KEY_ticket_people = "ticket_people",
	KEY_delay = "delay", 
	KEY_counter = "counter";

	public static String KEY_modifyTicketStatus = "modifyTicketStatus";
	/**
	 * Resolves to "/service.ashx?action=modifyTicketStatus".
	 */
	private static String modifyTicketStatusURL = "/service.ashx?" + KEY_action
			+ "=" + KEY_modifyTicketStatus;

	private String getModifyTicketStatusURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + modifyTicketStatusURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ modifyTicketStatusURL;
		}
	}

	/**
	 * Used by the status and people posts. Both of them send the column under KEY_group ("group"),
	 * not under the "ticketColumn" string held by KEY_upd_ticketColumn.
	 */
	public static String KEY_upd_shopCode = "shopCode";
	public static String KEY_upd_ticketNo = "ticketNo";
	public static String KEY_upd_ticketColumn = "ticketColumn";
	public static String KEY_upd_ticketPeople = "ticketPeople";
	public static String KEY_upd_ticketStatus = "ticketStatus";

	// ================ modify ticketPeopleURL
	public static String KEY_modifyTicketPeople = "modifyTicket";
	/**
	 * The action value is "modifyTicket", not "modifyTicketPeople", so the path is
	 * "/service.ashx?action=modifyTicket".
	 */
	private static String modifyTicketPeopleURL = "/service.ashx?"
			+ KEY_action + "=" + KEY_modifyTicketPeople;

	private String getModifyTicketPeopleURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + modifyTicketPeopleURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ modifyTicketPeopleURL;
		}
	}

	/**
	 * Sent next to the current ticketPeople value, so the server receives both the present count
	 * and the change.
	 */
	public static String KEY_ticketPeopleChange = "ticketPeopleChange";

	// ================ modify specialRequestURL
	public static String KEY_modifyTicketSpecialRequest = "modifyTicketSpecialRequest";
	/**
	 * Resolves to "/service.ashx?action=modifyTicketSpecialRequest".
	 */
	private static String modifyTicketSpecialRequestURL = "/service.ashx?"
			+ KEY_action + "=" + KEY_modifyTicketSpecialRequest;

	private String getModifyTicketSpecialRequestURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + modifyTicketSpecialRequestURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ modifyTicketSpecialRequestURL;
		}
	}

	/**
	 * These strings equal KEY_upd_ticketPeople and KEY_upd_ticketNo, so the special-request and
	 * modify posts use the same server field names for ticket number and people.
	 */
	public static String KEY_sr_ticketPeople = "ticketPeople";
	public static String KEY_sr_ticketNo = "ticketNo";
	public static String KEY_sr_specialrequest = "specialrequest";

	// ================ update Display Panel URL
	public static String KEY_updateDisplayPanel = "updateDisplayPanel";
	/**
	 * Resolves to "/service.ashx?action=updateDisplayPanel"; getEmptyListRequest posts the enlarge
	 * mode to it.
	 */
	private static String updateDisplayPanelURL = "/service.ashx?" + KEY_action
			+ "=" + KEY_updateDisplayPanel;

	private String getUpdateDisplayPanelURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + updateDisplayPanelURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ updateDisplayPanelURL;
		}
	}

	public static String KEY_enlarge_mode = "mode";
	// Expect values: forceEnlarge | forceRestore

	// ================ sufficient table URL
	public static String KEY_sufficientTableMode = "sufficientTableMode";
	/**
	 * Resolves to "/service.ashx?action=sufficientTableMode".
	 */
	private static String sufficientTableModeURL = "/service.ashx?" + KEY_action
			+ "=" + KEY_sufficientTableMode;

	private String getSufficientTableURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + sufficientTableModeURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ sufficientTableModeURL;
		}
	}

	public static String KEY_sufficient_mode = "sufficientTableMode";

	// ================ review ticket people URL
	public static String KEY_reviewTickets = "reviewTickets";

	/**
	 * Resolves to "/service.ashx?action=reviewTickets" despite the field name mentioning ticket
	 * people.
	 */
	private static String reviewTicketPeopleURL = "/service.ashx?" + KEY_action
			+ "=" + KEY_reviewTickets;

	private String getReviewTicketsURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + reviewTicketPeopleURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ reviewTicketPeopleURL;
		}
	}

	/**
	 * Review posts send the column under "column", unlike the "ticket_column" key used when
	 * requesting a new ticket.
	 */
	public static String KEY_reviewTicketColumn = "column";

	// ================ Upload Log File URL
	private static String uploadLogURL = "/service.ashx?" + KEY_action
			+ "=uploadLog";

	/**
	 * Public, unlike most ticket-action getters, and used by uploadLogFile; it follows the same
	 * prefix rule.
	 */
	public String getUploadLogURL() {
		if (configManager.getURL().startsWith(ConfigManager.HTTP_HEADER)) {
			return configManager.getURL() + uploadLogURL;
		} else {
			return ConfigManager.HTTP_HEADER + configManager.getURL()
					+ uploadLogURL;
		}
	}

	/**
	 * Filled by uploadLogFile with the file's bare name from getName(), which has no directory
	 * part, and the file's full text.
	 */
	public static String KEY_file_name = "file_name";
	public static String KEY_file_content = "file_content";

	// =============================================================
	// =================== Remote Action with Device ===============
	// =============================================================

	// ================ getAppsGlobalConfig ================ //
	public JSONObject getAppsGlobalConfig(GlobalAppsConfigRequest requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		Log.d(TAG, getGlobalConfigURL());
		// ========== Create request ===========
		JSONObject json = null;
		JSONParser jParser = new JSONParser();

		Log.d(TAG, getGlobalConfigURL());
		// Sends a GET to the freshly built global-config URL with null in place of a parameter
		// list. Nothing here catches exceptions, so whatever the parser throws reaches the caller
		// unchanged.
		json = jParser.getJSONFromUrlUsingGET(getGlobalConfigURL(), null);

		return json;
	}

	public JSONObject getAppsGlobalCustomization(
			GlobalAppsCustomizationRequest requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		JSONObject json = null;
		JSONParser jParser = new JSONParser();

		// Same GET pattern as getAppsGlobalConfig, aimed at the customization file; the parsed
		// object is returned as is.
		json = jParser.getJSONFromUrlUsingGET(getGlobalCustomizationURL(), null);

		return json;
	}

	// ================ get remote reload receipt ticket ================
	public String getReloadReceiptTicketPaneToTrigger()
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg = null;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.d(TAG, getReloadReceiptTicketPanelURL());
		// GET with null for parameters; the reply is returned as raw text, not parsed as JSON.
		responseMsg = jParser.getStringFromUrlUsingGET(
				getReloadReceiptTicketPanelURL(), null);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ get remote reprint receipt ticket ================
	public String getReprintReceiptTicketToRemote(
			ReprintTicketRequestDAO requestDAO) throws ConnectTimeoutException,
			SocketTimeoutException, UnsupportedEncodingException,
			ClientProtocolException, IOException, JSONException, Exception {

		// ========== Create request ===========
		String responseMsg = null;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getTicketDAO() is called for each of the four fields, so it must return a non-null
		// ticket. The prefix goes under "group", the call number under "ticketNo", the creation
		// time under "time" and the people count under "ppl".
		params.add(new BasicNameValuePair(KEY_group, requestDAO.getTicketDAO()
				.getTicketPrefix()));
		params.add(new BasicNameValuePair(KEY_ticketNo, requestDAO
				.getTicketDAO().getTicketCallNumber()));
		params.add(new BasicNameValuePair(KEY_QUEUE_time, requestDAO.getTicketDAO()
				.getTicketCreateDateTime()));
		params.add(new BasicNameValuePair(KEY_QUEUE_ppl, requestDAO.getTicketDAO()
				.getNumberOfPeople()));

		// Unlike the other ticket actions, this one goes by GET, so the parameter list is handed
		// to the GET helper rather than the POST one.
		responseMsg = jParser.getStringFromUrlUsingGET(
				getReprintReceiptTicketToRemoteURL(), params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ Update Ticket Panel ================ //
	public void getUpdateTicketPanel(UpdateTicketPanelRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String response;
		JSONParser jParser = new JSONParser();
		// ==== POST REQ
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The showLate flag is the only field sent; getShowLate() supplies it already as text.
		params.add(new BasicNameValuePair(KEY_showLate, requestDAO
				.getShowLate()));

		response = jParser.getStringFromUrlUsingPOST(getUpdateTicketPanelURL(),
				params);

		// ========== Response reuslt =========
		Log.d(TAG, response);
	}

	// ================ call queue ticket request ================
	public String getCallTicketRequest(CallTicketRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Parameters are shop_id, ticket_no, group (the ticket column), ticket_people and delay.
		// The underscore-style keys here differ from the camelCase keys of the modify actions.
		params.add(new BasicNameValuePair(KEY_shop_id, requestDAO.getShopId()));
		params.add(new BasicNameValuePair(KEY_ticket_no, requestDAO
				.getTicketNo()));
		params.add(new BasicNameValuePair(KEY_group, requestDAO
				.getTicketColumn()));
		params.add(new BasicNameValuePair(KEY_ticket_people, requestDAO
				.getTicketPeople()));
		// String concatenation turns the delay into text, so a delay of 5 is sent as "5".
		params.add(new BasicNameValuePair(KEY_delay, requestDAO.getDelay()
				+ ""));
		// The counter is sent only when it is both non-null and non-empty; otherwise the key is
		// left out entirely rather than sent blank.
		if(requestDAO.getCounter() != null && !requestDAO.getCounter().isEmpty()) {
			params.add(new BasicNameValuePair(KEY_counter, requestDAO.getCounter()));
		}
		responseMsg = jParser.getStringFromUrlUsingPOST(getCallTicketURL(),
				params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ seat ticket request ================
	public String getSeatTicketRequest(SeatTicketRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same four fields as getCallTicketRequest, without delay or counter.
		params.add(new BasicNameValuePair(KEY_shop_id, requestDAO.getShopId()));
		params.add(new BasicNameValuePair(KEY_ticket_no, requestDAO
				.getTicketNo()));
		params.add(new BasicNameValuePair(KEY_group, requestDAO
				.getTicketColumn()));
		params.add(new BasicNameValuePair(KEY_ticket_people, requestDAO
				.getTicketPeople()));

		responseMsg = jParser.getStringFromUrlUsingPOST(getSeatTicketURL(),
				params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ skip ticket request ================
	public String getSkipTicketRequest(SkipTicketRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same four fields as the seat request; only the target URL differs.
		params.add(new BasicNameValuePair(KEY_shop_id, requestDAO.getShopId()));
		params.add(new BasicNameValuePair(KEY_ticket_no, requestDAO
				.getTicketNo()));
		params.add(new BasicNameValuePair(KEY_group, requestDAO
				.getTicketColumn()));
		params.add(new BasicNameValuePair(KEY_ticket_people, requestDAO
				.getTicketPeople()));

		responseMsg = jParser.getStringFromUrlUsingPOST(getSkipTicketURL(),
				params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ skip all ticket request ================
	public JSONObject getSkipAllTicketRequest(SkipTicketRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		JSONObject responseJSONObj;
		JSONParser jParser = new JSONParser();

		// Posts with null for parameters, so the server gets only the action in the query string.
		// The reply is parsed as JSON, unlike the single-ticket skip, which returns text.
		responseJSONObj = jParser.getJSONFromUrlUsingPOST(
				getSkipAllTicketURL(), null);

		// ========== Response result ==========
		return responseJSONObj;
	}

	// ================ get queue ticket number ================
	public JSONObject getNextQueueNumber(QueueRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		JSONObject responseJSONObj;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Builds the new-ticket form: id, shopCode, tel, ppl, ticket_column and specialrequest are
		// always sent.
		params.add(new BasicNameValuePair(KEY_QUEUE_id, requestDAO.getId()));
		params.add(new BasicNameValuePair(KEY_QUEUE_shopCode, requestDAO
				.getShopCode()));
		params.add(new BasicNameValuePair(KEY_QUEUE_tel, requestDAO.getTel()));
		params.add(new BasicNameValuePair(KEY_QUEUE_ppl, requestDAO.getPpl()));
		params.add(new BasicNameValuePair(KEY_QUEUE_ticket_column, requestDAO
				.getTicket_column()));
		// All special requests go as one string from getSpecialRequestString(), not as repeated
		// keys.
		params.add(new BasicNameValuePair(KEY_QUEUE_specialrequest,
				requestDAO.getSpecialRequestString()));
		// getCategory() must return non-null here, because isEmpty() is called on it directly. An
		// empty category omits the key, so the post carries six parameters; a non-empty one such
		// as "A" adds a seventh.
		if (!requestDAO.getCategory().isEmpty()) {
			params.add(new BasicNameValuePair(KEY_QUEUE_category, requestDAO
					.getCategory()));
		}
		responseJSONObj = jParser.getJSONFromUrlUsingPOST(
				getNextQueueNumberURL(), params);

		// ========== Response result ==========
		return responseJSONObj;
	}

	// ================ modify ticket status request ================
	public String getModifyTicketStatusRequest(
			ModifyTicketStatusRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends shopCode, ticketNo, group (column), ticketPeople and ticketStatus, with the status
		// given as text by the request object.
		params.add(new BasicNameValuePair(KEY_upd_shopCode, requestDAO
				.getShopCode()));
		params.add(new BasicNameValuePair(KEY_upd_ticketNo, requestDAO
				.getTicketNo()));
		params.add(new BasicNameValuePair(KEY_group, requestDAO
				.getTicketColumn()));
		params.add(new BasicNameValuePair(KEY_upd_ticketPeople, requestDAO
				.getTicketPeople()));
		params.add(new BasicNameValuePair(KEY_upd_ticketStatus, requestDAO
				.getTicketStatus()));

		responseMsg = jParser.getStringFromUrlUsingPOST(
				getModifyTicketStatusURL(), params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ modify ticket people request ================
	public String getModifyTicketPeopleRequest(
			ModifyTicketPeopleRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same first four fields as the status post, followed by ticketPeopleChange in place of
		// the status.
		params.add(new BasicNameValuePair(KEY_upd_shopCode, requestDAO
				.getShopCode()));
		params.add(new BasicNameValuePair(KEY_upd_ticketNo, requestDAO
				.getTicketNo()));
		params.add(new BasicNameValuePair(KEY_group, requestDAO
				.getTicketColumn()));
		params.add(new BasicNameValuePair(KEY_upd_ticketPeople, requestDAO
				.getTicketPeople()));
		params.add(new BasicNameValuePair(KEY_ticketPeopleChange, requestDAO
				.getTicketPeopleChange()));

		responseMsg = jParser.getStringFromUrlUsingPOST(
				getModifyTicketPeopleURL(), params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ modify ticket special request ================
	public String getModifyTicketSpecialRequest(
			ModifyTicketSpecialRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// No shop code is sent here, unlike the status and people posts; the ticket is identified
		// by its column and number.
		params.add(new BasicNameValuePair(KEY_group, requestDAO
				.getTicketColumn()));
		params.add(new BasicNameValuePair(KEY_sr_ticketNo, requestDAO
				.getTicketNo()));
		params.add(new BasicNameValuePair(KEY_sr_ticketPeople, requestDAO
				.getTicketPeople()));
		// The full special-request list is flattened into one string by
		// getSpecialRequestListString().
		params.add(new BasicNameValuePair(KEY_sr_specialrequest, requestDAO
				.getSpecialRequestListString()));

		responseMsg = jParser.getStringFromUrlUsingPOST(
				getModifyTicketSpecialRequestURL(), params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ review ticket people request ================
	public JSONObject getReviewTicketsRequest(ReviewTicketsRequestDAO requestDAO)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		JSONObject responseJSONObj;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends id, shopCode, tel and column. The reply is parsed as JSON, so the caller receives
		// a JSONObject.
		params.add(new BasicNameValuePair(KEY_QUEUE_id, requestDAO.getId()));
		params.add(new BasicNameValuePair(KEY_QUEUE_shopCode, requestDAO
				.getShopCode()));
		params.add(new BasicNameValuePair(KEY_QUEUE_tel, requestDAO.getTel()));
		params.add(new BasicNameValuePair(KEY_reviewTicketColumn, requestDAO
				.getTicket_column()));

		responseJSONObj = jParser.getJSONFromUrlUsingPOST(
				getReviewTicketsURL(), params);

		// ========== Response result ==========
		return responseJSONObj;
	}

	// ================ update display panel request ================
	public String getEmptyListRequest(boolean toggleMode)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException, IOException,
			JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// true selects "forceRestore" and false selects "forceEnlarge", the two values listed for
		// the mode field, so no other value can be sent.
		String force_mode = toggleMode ? "forceRestore" : "forceEnlarge";
		params.add(new BasicNameValuePair(KEY_enlarge_mode, force_mode));

		responseMsg = jParser.getStringFromUrlUsingPOST(
				getUpdateDisplayPanelURL(), params);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ sufficient table ================
	public String getToggleSufficentRequest() throws ConnectTimeoutException,
			SocketTimeoutException, UnsupportedEncodingException,
			ClientProtocolException, IOException, JSONException, Exception {

		// ========== Create request ===========
		String responseMsg;
		JSONParser jParser = new JSONParser();

		// Each call sends the identical request with no parameters; any change of mode depends on
		// the server, and its reply text is returned unparsed.
		responseMsg = jParser.getStringFromUrlUsingPOST(
				getSufficientTableURL(), null);

		// ========== Response result ==========
		return responseMsg;
	}

	// ================ upload log file ===========
	public String uploadLogFile(File logFile) {
		// Stays null if anything in the try block throws, so a null return covers both an
		// unreadable file and a failed post.
		String responseMsg = null;

		JSONParser jParser = new JSONParser();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// ---------- Read file content
		try {

			// Throws if the file is missing or cannot be opened; the catch below turns that into a
			// null return.
			FileInputStream fis = new FileInputStream(logFile);
			// InputStreamReader with no charset argument decodes the file using the platform
			// default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis));
			StringBuilder fileContent = new StringBuilder();
			String tmpLine;
			// readLine strips each line ending and "\n" is appended after every line. CRLF endings
			// therefore become LF, a file lacking a final newline gains one, and an empty file
			// gives empty content. The whole file is held in memory as one string.
			while ((tmpLine = reader.readLine()) != null) {
				fileContent.append(tmpLine).append("\n");
			}
			// Closing the BufferedReader also closes the wrapped stream, so the later fis.close()
			// acts on an already closed FileInputStream, which it permits without error.
			reader.close();

			String responseFileContent = fileContent.toString();
			fis.close();

			// ---------- construct request
			params.add(new BasicNameValuePair(KEY_file_name, logFile.getName()));
			// The entire text goes as a single parameter value, so a large log means an equally
			// large request.
			params.add(new BasicNameValuePair(KEY_file_content,
					responseFileContent));

			// Posted through the same POST helper as the ticket actions, with the file name and
			// content as the only two parameters.
			responseMsg = jParser.getStringFromUrlUsingPOST(getUploadLogURL(),
					params);
		} catch (Exception e) {
			// Every exception, including read and network failures, is caught and only printed, so
			// callers see just the null result.
			e.printStackTrace();
		}

		return responseMsg;
	}
}
