/*
 * Lets an Activity talk to the MQTT service through Android Messengers: binding registers a reply
 * Messenger so the service can push messages back, and the public methods wrap each request in a
 * Bundle and send it. The context, the service Messenger and the bound flag are static, so all
 * instances share them, and the last constructor call decides which context the handler uses.
 * Calls need the order doBindService, then requests once onServiceConnected has run, then
 * doUnbindService; requests sent before the connection arrives are dropped.
 */
package com.fenletor.goqueue_usherpanel.mqtt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import com.fenletor.goqueue_usherpanel.model.Utils;

import org.json.JSONObject;

public class MQTTUIMessengerForAdminPanel {


    private static Context mContext;
    static Messenger mService;
    static boolean mIsBound;
    /**
     * The no-argument Handler attaches to the Looper of the thread that loads this class, so
     * incoming messages run on that thread, which has to be the UI thread for the window calls
     * below.
     */
    static final Messenger mMessenger = new Messenger(new IncomingHandler());
    private static final String TAG = "MQTTUIMessengerForAdminPanel";
    private volatile static String currentUpdateTicketPanelResponse = "";


    public static final String MQTT_QUEUE = "queue";

    public static final int MQTT_ACTION_UPDATE_APP = 1;
    public static final int MQTT_ACTION_REBOOT = 2;
    public static final int MQTT_ACTION_UPDATE_TICKET_PANEL = 3;

    public MQTTUIMessengerForAdminPanel(Context context ) {
        mContext = context;
    }

    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The Activity cast below runs before the switch, so if mContext is not an
                // Activity the ClassCastException is caught and logged and no action runs.
                Bundle data = msg.getData();

                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);



                // Only the reboot and ticket panel values are handled; any other what, including
                // the update-app value, leaves just the window flags applied.
                switch (msg.what) {
                    case MQTT_ACTION_REBOOT:

                        Utils.rebootDevice(mContext);
                        break;

                    case MQTT_ACTION_UPDATE_TICKET_PANEL:

                        Log.d(TAG,"||");

                        // A missing queue entry yields the empty string, and new JSONObject("")
                        // throws, so the catch below logs it and nothing is forwarded to the
                        // panel.
                        String updateTicketPanelResponse = data.getString(MQTTUIMessengerForAdminPanel.MQTT_QUEUE, "");

                        Log.d(TAG,"|"+updateTicketPanelResponse+"|");

                        JSONObject updateTicketPanelResponseJSONObj = new JSONObject(updateTicketPanelResponse);

                        MQTTUIManager.notifyAdminTicketPanel(mContext, updateTicketPanelResponseJSONObj);

                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, IncomingHandler.class.getSimpleName(), e);
            }
        }
    }


    public void ConnectToBroker() {
        // An empty Bundle is still passed because sendMessageToService always attaches one with
        // setData.
        Bundle b = new Bundle();
        sendMessageToService(MQTTService.MSG_RECONNECT_TO_BROKER, b);
    }

    public void subscribeToBroker(String[] topic) {
        Bundle b = new Bundle();
        b.putStringArray("topic", topic);
        sendMessageToService(MQTTService.MSG_SUBSCRIBE_TO_BROCKER, b);
    }

    public void unsubscribeToBroker(String[] topic) {
        Bundle b = new Bundle();
        b.putStringArray("topic", topic);
        sendMessageToService(MQTTService.MSG_UNSUBSCRIBE_TO_BROCKER, b);
    }

    public void unsubAllTables(){
        Bundle b = new Bundle();
        sendMessageToService(MQTTService.MSG_UNSUBSCRIBE_ALL_TABLES, b);
    }

    public void publishToBroker(String topic, String message) {
        Bundle b = new Bundle();
        b.putString("topic", topic);
        b.putString("message", message);
        sendMessageToService(MQTTService.MSG_PUBLISH_TO_BROCKER, b);
    }

    static String[] TABLE_GROUP_PREFIX = null;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Until this assignment runs, sendMessageToService finds mService null and silently
            // drops requests, even though mIsBound is already true.
            mService = new Messenger(service);

            Log.d(TAG, "*** MQTTUIMessenger :: onServiceConnected ***");

            Log.d(TAG, "Attached.");
            try {
                // register this client with the service
                Message msg = Message.obtain(null, MQTTService.MSG_REGISTER_CLIENT);
                // replyTo tells the service where to send its messages, which then arrive in
                // IncomingHandler.
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The binding stays registered until doUnbindService, so mIsBound stays as it is.
            mService = null;
            Log.d(TAG, "Disconnected.");
            Log.d(TAG, "*** MQTTUIMessenger :: onServiceDisconnected ***");
        }
    };

    /**
     * Requests are dropped without notice when not bound or not yet connected; a RemoteException
     * is logged, not rethrown, so callers cannot tell a send failed.
     */
    private static void sendMessageToService(int what, Bundle b) {
        if (mIsBound) {
            if (mService != null) {
                try {

                    Message msg = Message.obtain(null, what);
                    msg.replyTo = mMessenger;
                    msg.setData(b);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "sendMessageToService " + what, e);
                }
            }
        }
    }

    /**
     * Bind to the MQTT service.
     */
    public void doBindService() {
        Log.d(TAG, "Binding.");
        mContext.bindService(new Intent(mContext, MQTTService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set before the connection completes; doUnbindService clears it.
        mIsBound = true;
    }

    /**
     * Unbind service if service is bound.
     */
    public void doUnbindService() {
        if (mIsBound) {

            // Unregistering has to come before unbindService, since the service Messenger may no
            // longer be reachable afterwards; a failure here is ignored so the unbind still
            // happens.
            if (mService != null) {

                try {
                    // unregister this client from the service
                    Message msg = Message.obtain(null, MQTTService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {

                }
            }
            try {
                // The catch keeps a failed unbind from ending the teardown, so mIsBound is still
                // cleared below.
                mContext.unbindService(mConnection);
            } catch (Exception e) {

                Log.d(TAG, e.toString());
            }
            mIsBound = false;
        }
        // This log line runs even when nothing was bound.
        Log.d(TAG, "Unbinding.");
    }

}
