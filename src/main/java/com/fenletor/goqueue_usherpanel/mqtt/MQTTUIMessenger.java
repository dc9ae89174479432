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

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.model.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/*
 * MQTTService and the UI communicate through Messengers:
 * - mService sends messages to MQTTService
 * - mMessenger receives messages from MQTTService (handled in IncomingHandler)
 */

public class MQTTUIMessenger {
	private static final String TAG = MQTTUIMessenger.class.getSimpleName();

	//  There's 1 instance each of these variables namespace prefixed by the CLASS so:
	public static AtomicBoolean isConnected = new AtomicBoolean();

	//---------------------------------------------------------
	// Message machinery
	//---------------------------------------------------------
	//  Messages to UI

	public static final int MQTT_ACTION_UPDATE_APP = 1;
	public static final int MQTT_ACTION_REBOOT = 2;
	public static final int MQTT_ACTION_UPDATE_TICKET_PANEL = 3;
	public static final int MQTT_ACTION_STATUS = 5;

	// mqtt json parser
	public static final String MQTT_QUEUE = "queue";
	public static final String MQTT_PPL = "ppl";
	public static final String MQTT_DATE = "date";
	public static final String MQTT_TIME = "time";
	public static final String MQTT_GROUP = "group";
	public static final String MQTT_TICKET_NO = "ticketNo";
	public static final String MQTT_SHOP_ADDRESS = "shopAddress";

	//  Messages to Service
	static Messenger mService = null;

	static boolean mIsBound;
	private static Context mContext = null;
	//---------------------------------------------------------

	//  Target we publish for the service to send messages to us (UI)
	static final Messenger mMessenger = new Messenger(new IncomingHandler());

	static String[] TABLE_GROUP_PREFIX = null;

	//---------------------------------------------------------

	public MQTTUIMessenger(Context context)
	{
		mContext = context;
	}
	
	//-------------------------------------------------------------------
	// Connection
	//-------------------------------------------------------------------
	public void ConnectToBroker() { sendMessageToService(MQTTService.MSG_RECONNECT_TO_BROKER, new Bundle()); }

	public void subscribeToBroker(String[] topic) {
		Bundle data = new Bundle();
		data.putStringArray("topic", topic);
		sendMessageToService(MQTTService.MSG_SUBSCRIBE_TO_BROCKER, data);
	}
	
	public void unsubscribeToBroker(String[] topic) {
		Bundle data = new Bundle();
		data.putStringArray("topic", topic);
		sendMessageToService(MQTTService.MSG_UNSUBSCRIBE_TO_BROCKER, data);
	}

	//  Used to force unsubscribe ALL tables to get request to refresh table.
	public void unsubAllTables() {
		sendMessageToService(MQTTService.MSG_UNSUBSCRIBE_ALL_TABLES, new Bundle());
	}

	public void publishToBroker(String topic, String message) {
		Bundle data = new Bundle();
		data.putString("topic", topic);
		data.putString("message", message);
		sendMessageToService(MQTTService.MSG_PUBLISH_TO_BROCKER, data);
	}

	//---------------------------------------------------------
	//-----------------------------------------------------------------------------------
	// Handler to process messages that are received from MQTTService
	//   - We don't want to make direct calls to MQTTService
	//-----------------------------------------------------------------------------------
	static class IncomingHandler extends Handler {
		/**
		 *  Handles incoming message from MQTTService (connected through Messenger)
		 */
		@Override
		public void handleMessage(Message m) {
            try {
                Bundle b = m.getData();

                //  Show over the lock screen, dismiss the keyguard and turn the screen on
                ((Activity)mContext).getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				);

				switch (m.what) {
                    case MQTTUIMessenger.MQTT_ACTION_STATUS:
                        //  Used to showing connected/disconnected icon
                        boolean connected = b.getBoolean("status");
                        MQTTUIMessenger.isConnected.set(connected);
                        if (connected)
                            ((MainActivity)mContext).mqttIconOn();
                        else
                        	((MainActivity)mContext).mqttIconOff();
						break;
					case MQTTUIMessenger.MQTT_ACTION_UPDATE_TICKET_PANEL:
						Log.d(TAG, "||");
						String queueJson = b.getString(MQTT_QUEUE, "");
                        Log.d(TAG, "|" + queueJson + "|");

						JSONObject results = new JSONObject(queueJson);


                        MQTTUIManager.UpdateTicketPanel(mContext, results);
						break;
                    case MQTTUIMessenger.MQTT_ACTION_REBOOT:
                        Utils.rebootDevice(mContext);
                        break;
                }
			}
			catch (Exception e) {
				Log.e(TAG, IncomingHandler.class.getSimpleName(), e);
			}
		}
	}
	//-------------------------------------------------------------------

	//---------------------------------------------------------
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder iservice) {
			mService = new Messenger(iservice);
			{
				String text = "Attached.";
				Log.d(TAG, "*** MQTTUIMessenger :: onServiceConnected ***");
				Log.d(TAG, text);
				try {
					Message msg = Message.obtain(null, MQTTService.MSG_REGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				}
				catch (RemoteException e) {
					// In this case the service has crashed before we could even
					// do anything with it; we can count on soon being
					// disconnected (and then reconnected if it can be restarted)
					// so there is no need to do anything here.
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
		    // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
			// The binding stays registered (the system reconnects it), so mIsBound stays as it is.
			mService = null;
			{
				String text = "Disconnected.";
				Log.d(TAG, text);
				Log.d(TAG, "*** MQTTUIMessenger :: onServiceDisconnected ***");
			}
		}
	};
	//---------------------------------------------------------

    /***
     * Intent to send messages.
     * @param msgId What the message mean
     */
    private static void sendMessageToService(int msgId, Bundle data) {
		if (mIsBound && mService != null) {
			try {
				Message msg = Message.obtain(null, msgId);
				msg.replyTo = mMessenger;
				msg.setData(data);
				mService.send(msg);
			}
			catch (RemoteException e) {}
		}
	}
	
	public void doBindService() {
		Log.d(TAG, "Binding.");
		// Establish a connection with the service.  We use an explicit class name because we want a specific service implementation that we know will be running in our own process (and thus won't be supporting component replacement by other applications).
		mContext.bindService(new Intent(mContext, MQTTService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	public void doUnbindService() {
		if (mIsBound) {
			// If we have received the service, and hence registered with it, then now is the time to unregister.
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, MQTTService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);					
				} catch (RemoteException e) { 
					// There is nothing special we need to do if the service has crashed.
				}
			}
			// Detach our existing connection.
			try {
                mContext.unbindService(mConnection);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			mIsBound = false;
		}
		Log.d(TAG, "Unbinding.");
	}

    public void addDiceMessage(String message) {
        String idinput = getUniqueId();
        String tableNum = getTableNum();
        String time = getTime();
        Bundle data = new Bundle();
        data.putString("topic", MQTTService.ADD_MESSAGE_TOPIC);
        try{
            JSONObject msg = new JSONObject();
            msg.put("action", "addMessage");
            msg.put("id", idinput);
            msg.put("msg", message);
            msg.put("tableno", tableNum);
            msg.put("time", time);
            data.putString("message",msg.toString());
            Log.d(TAG, "topic " + MQTTService.ADD_MESSAGE_TOPIC);
            Log.d(TAG, "message " + msg.toString());
            sendMessageToService(MQTTService.MSG_PUBLISH_NOTIFICATION_TO_TOPIC, data);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getUniqueId(){
        String output = "";
        output += "abcdefghijklmnopqrstuvwxyz".charAt((new Random()).nextInt(26));
        output += Calendar.getInstance().getTimeInMillis();
        return output;
    }

    public String getTime(){
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    private static void sendMessageThread(final int msgId, final Bundle data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessageToService(msgId, data);
            }
        }).start();
    }


    public String getTableNum(){
        return "Q";
    }

    private static volatile String currentUpdateTicketPanelResponse = "";
}
