/*
 * Keeps the usher panel's configuration: fixed storage paths and timing constants, factory
 * defaults, and the persisted settings held in the app's default SharedPreferences. A single
 * instance is fetched with getInstance, which rebinds the context, preferences and editor on every
 * call, so the save and get methods always act on the most recently passed context. Most getters
 * write their default on first read and then return the stored value. initGlobalConfig takes a
 * server config response, stores each of its settings, and rebuilds the ticket groups in
 * TicketFacade. It then fills the static prefix arrays from those groups, which the group lookup
 * methods also read.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenletor.goqueue_usherpanel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigManager {

    static String TAG = "ConfigManager :: ";

    /**
     * Evaluated once at class initialization from the external storage root. Every LOCAL_*_DIR
     * below is built on it by string concatenation, e.g. root + "/goQueue" + "/offline" for
     * LOCAL_OFFLINE_DIR.
     */
    public static final String LOCAL_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String LOCAL_PROJECT_FOLDER = File.separator+"goQueue";
    public static final String LOCAL_PROJECT_DIR = LOCAL_BASE_DIR + LOCAL_PROJECT_FOLDER;

    public static final String LOCAL_OFFLINE_FOLDER = File.separator+"offline";
    public static final String LOCAL_OFFLINE_DIR = LOCAL_PROJECT_DIR + LOCAL_OFFLINE_FOLDER;

    public static final String LOCAL_APK_FOLDER = File.separator+"apk";
    public static final String LOCAL_APK_DIR = LOCAL_PROJECT_DIR + LOCAL_APK_FOLDER;

    /**
     * Unlike the LOCAL_* folders, this is a path on the server. It is appended to getURL() by
     * getRemoteApkURL and getRemoteRevisionURL rather than to a storage directory.
     */
    public static final String REMOTE_APK_FOLDER = File.separator+"apk";

    public static final String LOCAL_DOWNLOAD_FOLDER = File.separator+"dl";
    public static final String LOCAL_DOWNLOAD_DIR = LOCAL_PROJECT_DIR + LOCAL_DOWNLOAD_FOLDER;

    public static final String LOCAL_SPECIALREQUEST_FOLDER = File.separator+"specialrequest";
    public static final String LOCAL_SPECIALREQUEST_DIR = LOCAL_PROJECT_DIR + LOCAL_SPECIALREQUEST_FOLDER;

    public static final String REMOTE_IMAGE_FOLDER = File.separator+"images";

    public static final String LOCAL_LOGS_FOLDER = File.separator+"logs";
    public static final String LOCAL_LOGS_DIR = LOCAL_PROJECT_DIR + LOCAL_LOGS_FOLDER;
    public static final String REMOTE_LOGS_FOLDER = File.separator+"logs";

    /**
     * The file name starts with the separator, so plain concatenation onto LOCAL_PROJECT_DIR
     * yields a valid path without adding a slash.
     */
    public static final String WIFI_CONFIG_FILE_NAME = File.separator+"wificonfig.xml";
    public static String getWifiFilePath(){
        return LOCAL_PROJECT_DIR + WIFI_CONFIG_FILE_NAME;
    }

    public static final String APK_FILE_NAME = File.separator+"goQueue_usherpanel.apk";
    /**
     * This is an instance method because it depends on the stored server URL. With a stored URL u
     * it returns u + "/apk/goQueue_usherpanel.apk", and reading the URL may write the default URL
     * first.
     */
    public String getRemoteApkURL() {
        return getURL()+REMOTE_APK_FOLDER+APK_FILE_NAME;
    }
    public static final String REVISION_FILE_NAME = File.separator+"revision.txt";
    /**
     * Uses the same remote apk folder as the apk itself, giving u + "/apk/revision.txt".
     */
    public String getRemoteRevisionURL() {
        return getURL()+REMOTE_APK_FOLDER+REVISION_FILE_NAME;
    }

    /**
     * The logo files sit directly in the project directory, not in a subfolder, e.g. root +
     * "/goQueue/logo_receipt.png".
     */
    public static final String IMAGE_RECEIPT = File.separator+"logo_receipt.png";
    public static final String IMAGE_RECEIPT_DIR = LOCAL_PROJECT_DIR + IMAGE_RECEIPT;

    public static final String IMAGE_MAIN = File.separator+"logo_usher.png";
    public static final String IMAGE_MAIN_DIR = LOCAL_PROJECT_DIR + IMAGE_MAIN;

    public static final String IMAGE_SQUARE = File.separator+"logo_square.png";
    public static final String IMAGE_SQUARE_DIR = LOCAL_PROJECT_DIR + IMAGE_SQUARE;

    /**
     * These factory defaults are written to preferences by the matching getter when its key has no
     * stored value.
     */
    private static String default_printer_ip  =   "10.206.1.105";
    private static String default_url_prefix  =   "http://10.206.1.104";
    public static String default_shop_id      =   "99";
    public static String default_shop_code    =   "099";

    /**
     * Numeric limits are kept as strings because they are stored with putString. The *AsInt
     * getters parse them and fall back to these defaults on bad input.
     */
    public static String default_max_num_of_people  = "30";
    public static String default_MaxNumberOfPeopleAlertMsg  = "人數太多了 !";
    public static String default_receipt_alert_num_of_people  = "20";
    public static String default_receipt_alert_num_of_people_msg  = "大枱數量有限, 等待的時間會比較長, \n深表歉意 !";

    /**
     * Each password default is persisted by its getter the first time the key is read while
     * absent. initGlobalConfig overwrites these values with the server's values.
     */
    public static String default_admin_password  = "0";
    public static String default_lockscreen_password  = "0";
    public static String default_skipall_password  = "0";
    public static String default_clientsettings_password  = "0";
    public static String default_ushersettings_password  = "0";
    public static String default_counter  = "";

    private static String default_usher_CallNumber  = "1";
    private static String default_usher_ScreenSaver  = "10";

    public static String HTTP_HEADER  = "http://";
    public static String MQTT_HEADER  = "tcp://";
    public static String default_mqtt_broker_url  = MQTT_HEADER + "10.206.1.104" + ":" + "1883";

    public static boolean default_use_backup_ip  = false;
    public static boolean default_local_setting  = false;

    public static boolean default_local_printer  = false;
    /**
     * The default volume equals the maximum, so an unset volume plays at full level on this scale.
     */
    public static float default_sound_volume = 10f;
    public static float max_sound_volume = 10f;
    public static boolean default_queue_interruptable  = false;
    public static String default_print_from  = "c";

    public static final String PREF_NAME = "AndroidConfigPref";

    /**
     * Each KEY_ string is the actual preference key on disk. Renaming a constant is harmless, but
     * changing its string value makes previously saved settings unreachable and the getter falls
     * back to its default.
     */
    public static final String KEY_URL_PREFIX = "KEY_server_url_prefix";
    public static final String KEY_printer_ip = "KEY_printer_ip";
    public static final String KEY_max_num_of_people = "KEY_max_num_of_people";
    public static final String KEY_MaxNumberOfPeopleAlertMsg = "KEY_MaxNumberOfPeopleAlertMsg";

    public static String KEY_receipt_alert_num_of_people = "KEY_receipt_alert_num_of_people";
    public static String KEY_receipt_alert_num_of_people_msg = "KEY_receipt_alert_num_of_people_msg";
    public static String KEY_receipt_alert_num_of_people_msg_en = "KEY_receipt_alert_num_of_people_msg_en";

    public static final String KEY_shop_id = "KEY_shop_id";
    public static final String KEY_shop_code = "KEY_shop_code";
    public static final String KEY_shop_address = "KEY_shop_address";
    public static final String KEY_shop_address_en = "KEY_shop_address_en";
    public static final String KEY_ticket_column = "KEY_ticket_column";

    public static String KEY_admin_password = "KEY_admin_password";
    public static String KEY_lockscreen_password = "KEY_lockscreen_password";
    public static String KEY_skipall_password = "KEY_skipall_password";
    public static String KEY_clientsettings_password = "KEY_clientsettings_password";
    public static String KEY_ushersettings_password = "KEY_ushersettings_password";
    public static String KEY_ushersettings_CallNumber = "KEY_ushersettings_CallNumber";
    public static String KEY_ushersettings_ScreenSaver = "KEY_ushersettings_ScreenSaver";

    public static String KEY_mqtt_broker_url = "KEY_mqtt_broker_url";

    public static String KEY_local_settings  = "KEY_local_settings";
    public static String KEY_use_backup_ip  = "KEY_backup_ip";
    public static String KEY_local_printer  = "KEY_local_printer";
    public static String KEY_queue_interruptable  = "KEY_queue_interruptable";
    public static String KEY_counter  = "KEY_counter";
    public static String KEY_print_from  = "KEY_print_from";

    /**
     * The stored key string, not the constant's name, identifies saved volumes. Editing this
     * string would drop every saved volume back to the default.
     */
    public static final String KEY_sound_volume  = "KEY_sound_volumn";

    /**
     * This is a plain int with no unit attached here. The callers that use it decide how it is
     * interpreted.
     */
    public static final int ASYNC_WEBSERVICE_CALL_TIMEOUT  =   10000;

    //printer setting
    public static final int PRINTER_RETRY_TIME_WAIT  =   6000;
    public static final int PRINTER_RETRY_COUNT  =   3;
    public static final int PRINTER_PRINTING_TIME_WAIT  =   300;
    /**
     * Evaluates to 180000. Like the other waits here, it is written as seconds times 1000.
     */
    public static final int PRINTER_RECONNECT_INTERVAL  =   180*1000;
    public static final int PRINTER_RE_INITIALIZE_TIME_WAIT  =   1*1000;

    /**
     * Evaluates to 600000.
     */
    public static final int APK_VERSION_CHECKER_TIMER_INTERVAL  =   600*1000;
    public static final int DOWNLOAD_RETRY_COUNT  =   6;
    /**
     * Holds a count of days, not a time in milliseconds.
     */
    public static final int NUM_OF_DAYS_TO_RE_DOWNLOAD_FILE  =   1;

    /**
     * Chooses the ID format in initTicketGroupList: numeric "0","1",… when true, letters "A","B",…
     * when false. It is mutable, so it must be set before initGlobalConfig runs for the choice to
     * take effect.
     */
    public static boolean isNewServerMode = true;
    public static final int MAX_NUM_OF_SR_ICONS  =   12;
    /**
     * Holds three drawable resources, indexed like the ticket groups. Both arrays list the same
     * three backgrounds.
     */
    public static int[] TABLE_GROUP_BG_DRAWABLE_RESOURCE = new int[]{
            R.drawable.group_a_bg, R.drawable.group_b_bg, R.drawable.group_c_bg };
    public static int[] TABLE_GROUP_TICKET_BG_DRAWABLE_RESOURCE = new int[]{
            R.drawable.group_a_bg, R.drawable.group_b_bg, R.drawable.group_c_bg };
    /**
     * Both arrays stay null until initGlobalConfig runs, so any reader before then gets null. They
     * are replaced, not updated in place, each time the config is reloaded.
     */
    public static String[] TABLE_GROUP_PREFIX = null;
    public static String[] TABLE_GROUP_PREFIX_ID = null;

    // Shared Preferences reference
    SharedPreferences pref;
    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;
    // Shared pref mode
    static int PRIVATE_MODE = 0;
    // Context
    Context _context;
    // Singleton Instance
    private static ConfigManager instance = null;
    private List<TicketGroupDAO> ticketGroupList = null;

    /**
     * Synchronized, so concurrent first calls create only one instance. On every call it replaces
     * the stored context, preferences and editor with ones from the argument. A caller passing a
     * short-lived context therefore leaves the singleton holding it until the next call.
     */
    static public synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        // This runs on every call, not just on creation, because the private constructor sets no
        // fields and pref and editor would otherwise stay null.
        instance._context = context;
        instance.pref = PreferenceManager.getDefaultSharedPreferences(context);
        instance.editor = instance.pref.edit();
        return instance;
    }

    // private constructor
    private ConfigManager(Context context){
    }

    /**
     * Stores each server setting with a synchronous commit, one key at a time, so a failure
     * partway leaves the earlier keys saved. It finishes by rebuilding the ticket groups.
     */
    public void initGlobalConfig(GlobalAppsConfigResponse globalPrefResponse){
        saveShopAddress(globalPrefResponse.getShopAddress());
        saveShopAddressEN(globalPrefResponse.getShopAddressEN());
        saveShopCode(globalPrefResponse.getShopCode());

        // If the pax-warning value throws NumberFormatException, the default threshold is saved
        // instead, so a bad server value never leaves the key unset here.
        try{
            saveReceiptAlertNumOfPeople(globalPrefResponse.getPaxWarning());
        }catch (
                NumberFormatException e){
            saveReceiptAlertNumOfPeople(default_receipt_alert_num_of_people);
        }
        saveReceiptAlertNumOfPeopleMsg(globalPrefResponse.getPaxWarningMsg());
        saveReceiptAlertNumOfPeopleMsgEN(globalPrefResponse.getPaxWarningMsgEN());

        // Handled the same way as above: a NumberFormatException while reading the max request
        // stores the default limit.
        try{
            saveMaxNumOfPeople(globalPrefResponse.getMaxRequest());
        }catch (NumberFormatException e){
            saveMaxNumOfPeople(default_max_num_of_people);
        }
        saveMaxNumberOfPeopleAlertMsg(globalPrefResponse.getMaxRequestMsg());

        saveAdminPassword(globalPrefResponse.getAdminPassword());
        saveClientsettingsPassword(globalPrefResponse.getClientsettingsPassword());
        saveLockscreenPassword(globalPrefResponse.getLockscreenPassword());
        saveSkipallPassword(globalPrefResponse.getSkipallPassword());
        saveUshersettingsPassword(globalPrefResponse.getUshersettingsPassword());
        saveUshersettingsCallNumber(globalPrefResponse.getUshersettingsCallNumber());
        saveUshersettingScreenSaver(globalPrefResponse.getUshersettingsScreenSaver());
        saveQueueInterruptable(globalPrefResponse.getQueueInterruptable());
        savePrintFrom(globalPrefResponse.getPrintFrom());

        // The order matters: the prefix arrays are read from TicketFacade's group list, so they
        // must be built after initTicketGroupList has repopulated it.
        initTicketGroupList(globalPrefResponse);
        TABLE_GROUP_PREFIX = getTicketPrefixList();
        TABLE_GROUP_PREFIX_ID = getTicketPrefixIDList();
    }

    /**
     * Rebuilds one TicketGroupDAO per queue type from the response, in the response's order, and
     * adds each to TicketFacade. A group's index in the list therefore matches its position in the
     * server's queue type list.
     */
    public void initTicketGroupList(GlobalAppsConfigResponse globalPrefResponse){

        if ( ticketGroupList == null ){
            ticketGroupList = new ArrayList<TicketGroupDAO>();
        }
        ticketGroupList.clear();

        // Clearing the facade's list first means that calling this again replaces the groups
        // instead of appending duplicates.
        TicketFacade.getInstance().getTicketGroupList().clear();
        for (int i = 0; i < globalPrefResponse.getQueueTypeList().size(); i++) {
            TicketGroupDAO ticketGroupdao = new TicketGroupDAO();
            ticketGroupdao.setInReviewMode(false);
            ticketGroupdao.setTicketPrefixHeaderLabel(globalPrefResponse.getQueueTypeList().get(i).getPrefixLabel());
            // For the third queue type (i = 2), new server mode gives the ID "2". Otherwise it
            // gives (char)(65+2), which is "C".
            if ( isNewServerMode ){
                ticketGroupdao.setTicketPrefixHeaderID("" + i);
            }else{
                ticketGroupdao.setTicketPrefixHeaderID("" + (char) (65+i));
            }
            ticketGroupdao.setTicketQueueLabel(globalPrefResponse.getQueueTypeList().get(i).getQueueLabel());
            ticketGroupdao.setTicketGroupHeaderLabel(globalPrefResponse.getQueueTypeList().get(i).getDescription());
            // Integer.parseInt throws NumberFormatException on a non-numeric min or max. That
            // exception escapes this method and initGlobalConfig, and the groups already added
            // before the failing one remain in the facade.
            ticketGroupdao.setNumberOfPeopleFrom(Integer.parseInt(globalPrefResponse.getQueueTypeList().get(i).getMin()));
            ticketGroupdao.setNumberOfPeopleTo(Integer.parseInt(globalPrefResponse.getQueueTypeList().get(i).getMax()));
            // Each group starts with a new empty ticket list, so tickets held by the previous
            // groups are not carried over.
            ticketGroupdao.setTicketList(new ArrayList<TicketDAO>());
            TicketFacade.getInstance().addTicketGroup(ticketGroupdao);
        }
    }

    /**
     * The result is parallel to getTicketPrefixList: index i holds group i's ID, and the other
     * holds group i's label. An empty group list gives an empty array.
     */
    public String[] getTicketPrefixIDList(){
        List<TicketGroupDAO> ticketGrouplist = getTicketGroupList();
        String[] prefixArray = new String[ticketGrouplist.size()];
        for ( int i=0; i<ticketGrouplist.size(); i++) {
            prefixArray[i] = ticketGrouplist.get(i).getTicketPrefixHeaderID();
        }
        return prefixArray;
    }

    public String[] getTicketPrefixList(){
        List<TicketGroupDAO> ticketGrouplist = getTicketGroupList();
        String[] prefixArray = new String[ticketGrouplist.size()];
        for ( int i=0; i<ticketGrouplist.size(); i++){
            prefixArray[i] = ticketGrouplist.get(i).getTicketPrefixHeaderLabel();
        }
        return prefixArray;
    }

    /**
     * Throws NumberFormatException if the argument is not an integer string. Otherwise it returns
     * the label of the group chosen by getTicketGroupFromNumberOfPeople.
     */
    public String getTicketColumn(String numberOfPeople){
        return getTicketGroupFromNumberOfPeople(Integer.parseInt(numberOfPeople)).getTicketPrefixHeaderLabel();
    }

    // index of the group matching the number of people, or the last group
    public int getTicketGroup(int numberOfPeople){
        // The first group whose range contains the count wins, and an upper bound of -1 means the
        // range has no upper limit. For groups 1–2, 3–4 and 5–(-1), a count of 6 matches only the
        // last group, so the method returns 2. A count of 0 matches nothing and falls through to
        // the last index.
        List<TicketGroupDAO> ticketGrouplist = getTicketGroupList();
        for ( int i=0; i<ticketGrouplist.size(); i++){
            TicketGroupDAO dao = ticketGrouplist.get(i);
            if ( numberOfPeople >= dao.getNumberOfPeopleFrom() && (numberOfPeople <= dao.getNumberOfPeopleTo() || dao.getNumberOfPeopleTo() == -1) ) {
                return i;
            }
        }
        // When the group list is empty this returns -1, so callers indexing an array with the
        // result must handle that case.
        return ticketGrouplist.size()-1;
    }

    /**
     * Uses the same matching rule as getTicketGroup but returns the group itself. When the list is
     * empty, get(size()-1) is get(-1) and throws IndexOutOfBoundsException.
     */
    public TicketGroupDAO getTicketGroupFromNumberOfPeople(int numberOfPeople){
        List<TicketGroupDAO> ticketGrouplist = getTicketGroupList();
        for ( int i=0; i<ticketGrouplist.size(); i++){
            TicketGroupDAO dao = ticketGrouplist.get(i);
            if ( numberOfPeople >= dao.getNumberOfPeopleFrom() && (numberOfPeople <= dao.getNumberOfPeopleTo() || dao.getNumberOfPeopleTo() == -1) ) {
                return dao;
            }
        }
        return ticketGrouplist.get(ticketGrouplist.size()-1);
    }

    /**
     * Returns the facade's own list rather than a copy, so changes made through TicketFacade show
     * up here and in every lookup above.
     */
    public List<TicketGroupDAO> getTicketGroupList(){
        return TicketFacade.getInstance().getTicketGroupList();
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk. Every save method in
     * this class follows this pattern.
     */
    public void saveMaxNumOfPeople(String maxNumOfPeople) {
        editor.putString(KEY_max_num_of_people, maxNumOfPeople);
        editor.commit();
    }

    /**
     * When the key is absent, the default is written first, so it becomes a stored value that
     * later reads and the *AsInt parse both see.
     */
    public String getMaxNumOfPeople() {
        if (pref.getString(KEY_max_num_of_people, null) == null) {
            saveMaxNumOfPeople(default_max_num_of_people);
        }
        return pref.getString(KEY_max_num_of_people, default_max_num_of_people);
    }

    public void saveMQTTBrokerUrl(String mqttBrokorUrl) {
        editor.putString(KEY_mqtt_broker_url, mqttBrokorUrl);
        editor.commit();
    }

    /**
     * The second read passes null as its fallback. This relies on the default having just been
     * committed through the same preferences object.
     */
    public String getMQTTBrokerURL() {
        if (pref.getString(KEY_mqtt_broker_url, null) == null) {
            saveMQTTBrokerUrl(default_mqtt_broker_url);
        }
        return pref.getString(KEY_mqtt_broker_url, null);
    }

    public void saveLocalSettings(boolean use_localSetting) {
        editor.putBoolean(KEY_local_settings, use_localSetting);
        editor.commit();
    }

    /**
     * The condition holds when the key is absent or stored as false, and in both cases false is
     * written. The result is the stored value, or false when absent.
     */
    public boolean getLocalSettings() {
        if (pref.getBoolean(KEY_local_settings, default_local_setting) == default_local_setting) {
            saveLocalSettings(default_local_setting);
        }
        return pref.getBoolean(KEY_local_settings, false);
    }

    public void saveBackupIp(boolean use_backup_ip) {
        editor.putBoolean(KEY_use_backup_ip, use_backup_ip);
        editor.commit();
    }

    /**
     * Follows the same pattern as getLocalSettings: absent or false stores false, and true is
     * returned only once it has been saved.
     */
    public boolean getBackupIp() {
        if (pref.getBoolean(KEY_use_backup_ip, default_use_backup_ip) == default_use_backup_ip) {
            saveBackupIp(default_use_backup_ip);
        }
        return pref.getBoolean(KEY_use_backup_ip, false);
    }


    /**
     * Starts from the parsed default so that a failed parse still returns a number. For example, a
     * stored "abc" logs the stack trace and returns 30.
     */
    public int getMaxNumOfPeopleAsInt(){
        int maxNumberOfPeopleAsInt = Integer.parseInt(default_max_num_of_people);
        try{
            maxNumberOfPeopleAsInt = Integer.parseInt(getMaxNumOfPeople());
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }
        return maxNumberOfPeopleAsInt;
    }

    public void saveMaxNumberOfPeopleAlertMsg(String msg) {
        editor.putString(KEY_MaxNumberOfPeopleAlertMsg, msg);
        editor.commit();
    }

    public String getMaxNumberOfPeopleAlertMsg() {
        if (pref.getString(KEY_MaxNumberOfPeopleAlertMsg, null) == null) {
            saveMaxNumberOfPeopleAlertMsg(default_MaxNumberOfPeopleAlertMsg);
        }
        return pref.getString(KEY_MaxNumberOfPeopleAlertMsg, null);
    }

    /**
     * Reads a key that is not among this class's constants. It returns false when the key is
     * absent and, unlike the other getters, never writes a default.
     */
    public Boolean getEnableWiFi() {
        return pref.getBoolean("pref_enable_wifi", false);
    }

    public void saveURL(String url) {
        editor.putString(KEY_URL_PREFIX, url);
        editor.commit();
    }

    /**
     * Feeds getRemoteApkURL and getRemoteRevisionURL. Its first call with no stored value persists
     * default_url_prefix.
     */
    public String getURL() {
        if (pref.getString(KEY_URL_PREFIX, null) == null) {
            saveURL(default_url_prefix);
        }
        return pref.getString(KEY_URL_PREFIX, null);
    }

    public void savePrinterIp(String printerIp) {
        editor.putString(KEY_printer_ip, printerIp);
        editor.commit();
    }

    /**
     * Follows the same write-default-then-read pattern as getURL, for the printer address.
     */
    public String getPrinterIp() {
        if (pref.getString(KEY_printer_ip, null) == null) {
            savePrinterIp(default_printer_ip);
        }
        return pref.getString(KEY_printer_ip, null);
    }

    public void saveShopId(String shopId) {
        editor.putString(KEY_shop_id, shopId);
        editor.commit();
    }

    /**
     * The shop ID is written only through saveShopId or this getter's default; initGlobalConfig
     * does not set it.
     */
    public String getShopId() {
        if (pref.getString(KEY_shop_id, null) == null) {
            saveShopId(default_shop_id);
        }
        return pref.getString(KEY_shop_id, null);
    }

    public void saveShopCode(String shopCode) {
        editor.putString(KEY_shop_code, shopCode);
        editor.commit();
    }

    public String getShopCode() {
        if (pref.getString(KEY_shop_code, null) == null) {
            saveShopCode(default_shop_code);
        }
        return pref.getString(KEY_shop_code, null);
    }

    public void saveShopAddress(String Address) {
        editor.putString(KEY_shop_address, Address);
        editor.commit();
    }

    public String getShopAddress() {
        if (pref.getString(KEY_shop_address, null) == null) {
            saveShopAddress(KEY_shop_address);
        }
        return pref.getString(KEY_shop_address, null);
    }

    public void saveShopAddressEN(String Address) {
        editor.putString(KEY_shop_address_en, Address);
        editor.commit();
    }

    public String getShopAddressEN() {
        if (pref.getString(KEY_shop_address_en, null) == null) {
            saveShopAddressEN(KEY_shop_address_en);
        }
        return pref.getString(KEY_shop_address_en, null);
    }

    public void saveReceiptAlertNumOfPeople(String receiptAlertNumOfPeople) {
        editor.putString(KEY_receipt_alert_num_of_people, receiptAlertNumOfPeople);
        editor.commit();
    }

    /**
     * Parses through getReceiptAlertNumOfPeople, so an absent key is first saved as "20".
     * Unparseable text logs the trace and yields 20.
     */
    public int getReceiptAlertNumOfPeopleAsInt(){
        int alertNumberOfPeopleAsInt = Integer.parseInt(default_receipt_alert_num_of_people);
        try{
            alertNumberOfPeopleAsInt = Integer.parseInt(getReceiptAlertNumOfPeople());
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }
        return alertNumberOfPeopleAsInt;
    }

    public String getReceiptAlertNumOfPeople() {
        if (pref.getString(KEY_receipt_alert_num_of_people, null) == null) {
            saveReceiptAlertNumOfPeople(default_receipt_alert_num_of_people);
        }
        return pref.getString(KEY_receipt_alert_num_of_people, default_receipt_alert_num_of_people);
    }

    public void saveReceiptAlertNumOfPeopleMsg(String receiptAlertNumOfPeopleMsg) {
        editor.putString(KEY_receipt_alert_num_of_people_msg, receiptAlertNumOfPeopleMsg);
        editor.commit();
    }

    public String getReceiptAlertNumOfPeopleMsg() {
        if (pref.getString(KEY_receipt_alert_num_of_people_msg, null) == null) {
            saveReceiptAlertNumOfPeopleMsg(default_receipt_alert_num_of_people_msg);
        }
        return pref.getString(KEY_receipt_alert_num_of_people_msg, null);
    }

    public void saveReceiptAlertNumOfPeopleMsgEN(String receiptAlertNumOfPeopleMsgEN) {
        editor.putString(KEY_receipt_alert_num_of_people_msg_en, receiptAlertNumOfPeopleMsgEN);
        editor.commit();
    }

    public String getReceiptAlertNumOfPeopleMsgEN() {
        if (pref.getString(KEY_receipt_alert_num_of_people_msg_en, null) == null) {
            saveReceiptAlertNumOfPeopleMsgEN(default_receipt_alert_num_of_people_msg);
        }
        return pref.getString(KEY_receipt_alert_num_of_people_msg_en, null);
    }

    public void saveAdminPassword(String password) {
        editor.putString(KEY_admin_password, password);
        editor.commit();
    }

    /**
     * The password getters share one pattern. An absent key is saved with its default, and the
     * second read's fallback matches that default.
     */
    public String getAdminPassword() {
        if (pref.getString(KEY_admin_password, null) == null) {
            saveAdminPassword(default_admin_password);
        }
        return pref.getString(KEY_admin_password, default_admin_password);
    }

    public void saveLockscreenPassword(String password) {
        editor.putString(KEY_lockscreen_password, password);
        editor.commit();
    }

    public String getLockscreenPassword() {
        if (pref.getString(KEY_lockscreen_password, null) == null) {
            saveLockscreenPassword(default_lockscreen_password);
        }
        return pref.getString(KEY_lockscreen_password, default_lockscreen_password);
    }

    public void saveSkipallPassword(String password) {
        editor.putString(KEY_skipall_password, password);
        editor.commit();
    }

    public String getSkipallPassword() {
        if (pref.getString(KEY_skipall_password, null) == null) {
            saveSkipallPassword(default_skipall_password);
        }
        return pref.getString(KEY_skipall_password, default_skipall_password);
    }

    public void saveClientsettingsPassword(String password) {
        editor.putString(KEY_clientsettings_password, password);
        editor.commit();
    }

    public String getClientsettingsPassword() {
        if (pref.getString(KEY_clientsettings_password, null) == null) {
            saveClientsettingsPassword(default_clientsettings_password);
        }
        return pref.getString(KEY_clientsettings_password, default_clientsettings_password);
    }

    public void saveUshersettingsPassword(String password) {
        editor.putString(KEY_ushersettings_password, password);
        editor.commit();
    }

    public String getUshersettingsPassword() {
        if (pref.getString(KEY_ushersettings_password, null) == null) {
            saveUshersettingsPassword(default_ushersettings_password);
        }
        return pref.getString(KEY_ushersettings_password, default_ushersettings_password);
    }

    public void saveSoundVolume(float volume) {
        editor.putFloat(KEY_sound_volume, volume);
        editor.commit();
    }

    /**
     * An absent key or a stored false both cause false to be written back. The method returns true
     * only when true has been stored.
     */
    public boolean getQueueInterruptable() {
        if (pref.getBoolean(KEY_queue_interruptable, false) == false) {
            saveQueueInterruptable(default_queue_interruptable);
        }
        return pref.getBoolean(KEY_queue_interruptable, default_queue_interruptable);
    }

    /**
     * This is private, so outside callers can change this setting only through initGlobalConfig.
     */
    private void saveQueueInterruptable(boolean queue_interruptable) {
        editor.putBoolean(KEY_queue_interruptable, queue_interruptable);
        editor.commit();
    }

    /**
     * Like the other getters, an absent key is saved as default_print_from and then returned.
     * savePrintFrom below is private, so initGlobalConfig is the only other writer.
     */
    public String getPrintFrom() {
        if (pref.getString(KEY_print_from, null) == null) {
            savePrintFrom(default_print_from);
        }
        return pref.getString(KEY_print_from, default_print_from);
    }

    private void savePrintFrom(String print_from) {
        editor.putString(KEY_print_from, print_from);
        editor.commit();
    }

    /**
     * Uses -1f as the "absent" sentinel, since volumes fall in 0–10. A stored -1f would also be
     * reset, to 10.
     */
    public float getSoundVolume() {
        if (pref.getFloat(KEY_sound_volume, -1f) == -1f) {
            saveSoundVolume(default_sound_volume);
        }
        return pref.getFloat(KEY_sound_volume, default_sound_volume);
    }

    public void saveUshersettingsCallNumber(String callnum) {
        editor.putString(KEY_ushersettings_CallNumber, callnum);
        editor.commit();
    }

    public String getUshersettingsCallNumber() {
        if (pref.getString(KEY_ushersettings_CallNumber, null) == null) {
            saveUshersettingsCallNumber(default_usher_CallNumber);
        }
        return pref.getString(KEY_ushersettings_CallNumber, default_usher_CallNumber);
    }

    /**
     * Unlike the string getter, this reads without persisting a default. It catches any exception,
     * so a stored "x" returns 1.
     */
    public int getUshersettingsCallNumberAsInt(){
        String callnum = pref.getString(KEY_ushersettings_CallNumber, default_usher_CallNumber);
        int callnum_int ;
        try{
            callnum_int = Integer.parseInt(callnum);
        }catch(Exception e){
            callnum_int = Integer.parseInt(default_usher_CallNumber);
        }
        return callnum_int;
    }

    public void saveUshersettingScreenSaver(String screensaver) {
        editor.putString(KEY_ushersettings_ScreenSaver, screensaver);
        editor.commit();
    }

    /**
     * The screensaver value is kept as a string. Unlike the call number, it has no integer parsing
     * helper here.
     */
    public String getUshersettingScreenSaver() {
        if (pref.getString(KEY_ushersettings_ScreenSaver, null) == null) {
            saveUshersettingScreenSaver(default_usher_ScreenSaver);
        }
        return pref.getString(KEY_ushersettings_ScreenSaver, default_usher_ScreenSaver);
    }

    public void saveCounter(String counter) {
        editor.putString(KEY_counter, counter);
        editor.commit();
    }

    /**
     * On the first read with no stored counter, default_counter is committed. Later reads return
     * whatever saveCounter last stored.
     */
    public String getCounter() {
        if (pref.getString(KEY_counter, null) == null) {
            saveCounter(default_counter);
        }
        return pref.getString(KEY_counter, null);
    }

}
