/*
 * Runs as an Android bound service that owns the paho MqttClient. A background HandlerThread runs
 * ServiceHandler, which builds the client, retries connectToBroker every retryToBroker ms and then
 * subscribes the default topics. That run starts only from onStartCommand or a
 * MSG_RECONNECT_TO_BROKER request. UI clients bind through onBind and send Messages to
 * IncomingHandler, which subscribes, unsubscribes, publishes or restarts the connect thread. TOPIC
 * and QOS record subscriptions so MQTTPushCallBack can restore them after a lost connection, and
 * sendMessageToUI fans results out to the registered Messengers in mClients.
 */
package com.fenletor.goqueue_usherpanel.mqtt;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.internal.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttPublish;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class MQTTService extends Service {
	  // ServiceHandler overwrites this from ConfigManager right before building the client, so the
	  // empty default is not what it connects with.
	  public static String BROKER_URL = "";	//  Passed to the ServiceHandler with constructor
	  // generateClientId truncates longer ids to this many characters.
	  public static final int MAX_MQTT_CLIENTID_LENGTH = 22;
	  // Being static, the id is computed once per process and reused for the client id, the will
	  // topic and the per-device topic.
	  public static String mqttClientId = null;	//	uses one in all the future instance
	// Subscribed by default, and also used by MQTTUIMessenger.addDiceMessage as its publish topic.
	static final String ADD_MESSAGE_TOPIC = "wo/dice/addMessageRequest/";
	private static final String TAG = MQTTService.class.getSimpleName();

    public MqttClient mqttClient;
    public MqttPublish mqttPublish;

    // QoS 2 is used wherever a caller gives no QoS, and it is the value QOS is rebuilt with.
    int defQOS = 2;

	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

    private MqttConnectOptions mqttConnectOptions;
    private MQTTPushCallBack mPushCallBack;

	//  Subscribed topics
	public String[] TOPIC = {};
	// After each subscribe or unsubscribe this is rebuilt as TOPIC.length copies of defQOS, so a
	// QoS passed by a caller is not kept here.
	public int[] QOS = {};

	//  for re-connection
	private short retryToBroker = 10000;	    //  Retry delay in milliseconds
	// Passed to MqttConnectOptions; the broker relies on it to detect a dead client and then
	// publish the will.
	private short keepAliveInterval = 15;	    //  In seconds

	//---------------------------------------------------------
	//  Message passing machinery
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	// These codes must match what MQTTUIMessenger sends; its MQTT_ACTION_* codes flow the other
	// way.
	static final int MSG_SUBSCRIBE_TO_BROCKER = 3;
	static final int MSG_UNSUBSCRIBE_TO_BROCKER = 4;
	static final int MSG_PUBLISH_TO_BROCKER = 5;
	static final int MSG_RECONNECT_TO_BROKER = 6;
	static final int MSG_UNSUBSCRIBE_ALL_TABLES = 7;
	static final int MSG_PUBLISH_NOTIFICATION_TO_TOPIC = 8;

	//  Clients (registered to get messages)
	ArrayList<Messenger> mClients = new ArrayList<>(); //  Keeps track of all current registered clients.

	//  Target we publish for clients to send messages to MQTTUIMessenger
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	//---------------------------------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		// Clients reach the service only through this Messenger; IncomingHandler, created during
		// service construction, runs on the main looper.
		return mMessenger.getBinder();
	}

	// Synchronized, as are the changes to mClients: the broker's thread sends while clients register.
	public synchronized void sendMessageToUI(int type, Bundle data) {
		for (int i=mClients.size()-1; i>=0; i--) {
			try {
				// Each client gets its own Message, and all of them carry the same Bundle.
				Message msg = Message.obtain(null, type);
				msg.setData(data);
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				// The client is dead.  Remove it from the list;
				// we are going through the list from back to front
				// so this is safe to do inside the loop.
				mClients.remove(i);
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	//---------------------------------------------------------

	@Override
	public void onCreate() {
		Log.d(TAG, "*** MQTTService :: onCreate ***");

		// Connect work runs here, so blocking retries do not stall the main thread that
		// IncomingHandler uses.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		//  We implement our own callback
		mPushCallBack = new MQTTPushCallBack(this);

		// Get MQTT broker info from config
		BROKER_URL = ConfigManager.getInstance(getApplicationContext()).getMQTTBrokerURL();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "*** MQTTService :: onStartCommand ***");
		Toast.makeText(this, "service starting", Toast.LENGTH_SHORT).show();
		// For each start request, send a message to start a job and deliver the
		// start ID so we know which request we're stopping when we finish the job
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		// Each start request triggers a full client build and connect on the background thread.
		mServiceHandler.sendMessage(msg);
		// If we get killed, after returning from here, do not restart
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "*** MQTTService :: onDestroy ***");
		// When not connected there is nothing to disconnect; clearing the flag makes a
		// ServiceHandler still in its retry loop leave after its next failed attempt.
		if (!isAlreadyConnected()) {
			Log.e(TAG, "Unable to disconnect as we are not connected");
			//  Just to be sure we stop any retry coming from 'Handler'
			retry_connect_broker_if_failed_connect = false;
		} else {
			try {
				// A quiesce timeout of 0 disconnects without waiting for in-flight work.
				mqttClient.disconnect(0);
				Log.d(TAG, "mqtt disconnect");
				Log.d(TAG, "*** MQTTService :: mqttClient.disconnect(0) ***");
			} catch (MqttException e) {
				Toast.makeText(getApplicationContext(), "Something went wrong!" + e.getMessage(), Toast.LENGTH_LONG).show();
				Log.e(TAG, "Something went wrong!", e);
			}
		}
		mServiceLooper.quit();
	}

	/**
	 * Connect to the message broker
	 */
	public boolean connectToBroker() {
		// ready stays true if connect returns normally. On MqttException it falls back to whether
		// the client is already connected, so failing because a connection already exists still
		// counts as success.
		boolean ready = true;
		try {
			Log.d(TAG, "*** MQTTService :: connectToBroker ***");
			mqttConnectOptions = new MqttConnectOptions();
			// mqttClient must already be built by ServiceHandler. The will makes the broker
			// publish the retained connectionLost JSON at QoS 2 to this device's topic if the
			// client drops without disconnecting.
			MqttTopic topic = mqttClient.getTopic("wo/gq/" + generateClientId() + "/");
			mqttConnectOptions.setWill(topic,"{\"state\":\"connectionLost\"}".getBytes(), 2, true);
			mqttConnectOptions.setKeepAliveInterval(keepAliveInterval);
            // The callback is set before connect so that loss and arrival events on the new
            // connection reach MQTTPushCallBack.
            mqttClient.setCallback(mPushCallBack);
            mqttClient.connect(mqttConnectOptions);
        } catch (MqttException e) {
			Log.e(TAG, "connect broker " + e.toString());
			ready = isAlreadyConnected();
		}
		// Every attempt, successful or not, updates the UI's connection icon through
		// MQTT_ACTION_STATUS.
		sendMqttStatus(ready);
		return ready;
	}

	private boolean isAlreadyConnected() {
		return this.mqttClient != null && mqttClient.isConnected();
	}

	
    public void subscribeToTopic(String[] topicName) {
		// Three topics, for example, give {2, 2, 2}.
		int[] qualitiesOfService = new int[topicName.length];
    	for (int i=0; i<topicName.length; ++i)
			qualitiesOfService[i] = defQOS;
		subscribeToTopic(topicName, qualitiesOfService);
	}
    public void subscribeToTopic(String[] topicName, int[] qualitiesOfService) {
		// Without a connection the request is logged and dropped, and TOPIC stays unchanged.
		if (!isAlreadyConnected()) {
			Log.e(TAG, "Unable to subscribe as we are not connected");
    	} else {
	        //  subscribe to topic
	        try {
		        for (String t : topicName)
		        	Log.d(TAG, "subscribe to " + t);

	        	// add TOPIC to Subscribed list
	        	TOPIC = (String[])Utils.unquie(Utils.concat(TOPIC, topicName));
	        	// reset QOS
				QOS = new int[TOPIC.length];
				for (int i=0; i<TOPIC.length; ++i)
					QOS[i] = defQOS;
				
	        	Log.d(TAG, "TOPIC subscribed");
	        	for (String t : TOPIC)
				    Log.d(TAG, t);
    		    Log.d(TAG, "topicName length" + topicName.length  + ";qualitiesOfService length" + qualitiesOfService.length);
                // Only the new topics go to the broker, with the caller's QoS; the two arrays must
                // have the same length.
                mqttClient.subscribe(topicName, qualitiesOfService);
	            Log.d(TAG, "subscribe");
	        } catch (IllegalArgumentException e) {
				Log.e(TAG, "subscribe failed - illegal argument", e);
	        } catch (MqttException e) {
				Log.e(TAG, "subscribe failed - MQTT exception", e);
	        } catch (Exception e) {
				Log.e(TAG, "subscribe failed", e);
	        }
		}
    }

    
    public void unsubscribeToTopic(String[] topicName) {
    	if (!isAlreadyConnected()) {
			Log.e(TAG, "Unable to unsubscribe as we are not connected");
    	} else {
	    	//  unsubscribe to topic
	        try {
		        for (String t : topicName)
		        	Log.d(TAG, "unsubscribe to " + t);
	        	// remove TOPIC from Subscribed list
	        	TOPIC = (String[])Utils.removeAllMatch(TOPIC, topicName);
	        	// reset QOS
				QOS = new int[TOPIC.length];
				for (int i=0; i<TOPIC.length; ++i)
					QOS[i] = defQOS;
				
	        	Log.d(TAG, "TOPIC subscribed");
	        	for (String t : TOPIC)
				    Log.d(TAG, t);
	            mqttClient.unsubscribe(topicName);
	            Log.d(TAG, "unsubscribe");
	        } catch (IllegalArgumentException e) {
	        	Log.e(TAG, "unsubscribe failed - illegal argument", e);
	        } catch (MqttException e) {
	        	Log.e(TAG, "unsubscribe failed - MQTT exception", e);
	        } catch (Exception e) {
	        	Log.e(TAG, "unsubscribe failed", e);
	        }
	    }
    }

    /**
     * Unsubscribe all subscribed topics
     */
    public void unsubscribeAllTables() {

		ArrayList<String> others = new ArrayList<>();
		for (String s : TOPIC) {
			others.add(s);
		}
		// A copy of TOPIC is passed rather than the field itself; with nothing recorded, no
		// request is made.
		if (others.size() > 0) unsubscribeToTopic(others.toArray(new String[others.size()]));
	}
    
	//---------------------------------------------------------
	@SuppressLint("DefaultLocale")
	private String generateClientId() {
		// The id is computed on first use only and then cached in the static field.
		if (mqttClientId == null) {
			// setup MQTT Client
			mqttClientId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(Locale.getDefault());
			if (mqttClientId.length() > MAX_MQTT_CLIENTID_LENGTH) {
				mqttClientId = mqttClientId.substring(0, MAX_MQTT_CLIENTID_LENGTH);
			}
		}
		return mqttClientId;
	}

    /**
     * Publish message to the topic
     */
	public void publishToTopic(String topic, String message) {
    	if (!isAlreadyConnected()) {
			Log.e(TAG, "Unable to publish as we are not connected");
		} else {
	        try {
	        	Log.d(TAG, "publish start");

				MqttTopic mt = mqttClient.getTopic(topic);
				Log.d(TAG, "publish get topic");
				// The payload uses the platform default charset, and no QoS or retained flag is
				// set, so MqttMessage defaults apply.
				MqttMessage m = new MqttMessage(message.getBytes());
				Log.d(TAG, "publish get message");
				mt.publish(m);
				Log.d(TAG, "publish complete");
	        } catch (IllegalArgumentException e) {
	        	Log.e(TAG, "publish failed - illegal argument", e);
	        } catch (MqttException e) {
	        	Log.e(TAG, "publish failed - MQTT exception", e);
	        } catch (Exception e) {
	        	Log.d(TAG, "publish failed", e);
	        }
		}
    }

    /**
     * Report the MQTT connection status to the registered clients
     */
    public void sendMqttStatus(boolean status) {
		// Every exception is swallowed, so a status report cannot break a connect attempt.
		try {
			Bundle data = new Bundle();
			data.putBoolean("status", status);
			sendMessageToUI(MQTTUIMessenger.MQTT_ACTION_STATUS, data);
		}
		catch(Exception e1) {}
    }

	//-----------------------------------------------------------------------------------
	// Handler to process messages requesting changes
	//-----------------------------------------------------------------------------------
	class IncomingHandler extends Handler {
		/**
		 *  Handles incoming message
		 */
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case MSG_RECONNECT_TO_BROKER:
						// Only when disconnected is the old looper quit and a fresh thread and
						// ServiceHandler started; the empty message then triggers a new build and
						// connect.
						if (!isAlreadyConnected()) {
							//  restart the handler thread, and connect on the new one
							mServiceLooper.quit();
							HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
							thread.start();
							mServiceLooper = thread.getLooper();
							mServiceHandler = new ServiceHandler(mServiceLooper);
							mServiceHandler.sendMessage(mServiceHandler.obtainMessage());
						}
						break;
					case MSG_UNSUBSCRIBE_ALL_TABLES:
						unsubscribeAllTables();
						break;
					case MSG_REGISTER_CLIENT:
						// Locks the service like the synchronized sendMessageToUI, so the list
						// does not change during a send from the MQTT callback thread.
						synchronized (MQTTService.this) {
							mClients.add(msg.replyTo);
						}
						// This reports the current state to every client, so the newly registered
						// one shows the right icon at once.
						sendMqttStatus(MQTTService.this.isAlreadyConnected());
						break;
					case MSG_UNREGISTER_CLIENT:
						//  Unregister if not null
						//  Must use equals (not ==) for comparing object
						synchronized (MQTTService.this) {
							// Messenger.equals compares the underlying binder, so the client's
							// Messenger matches the one it registered with.
							mClients.remove(msg.replyTo);
						}
						break;
					case MSG_SUBSCRIBE_TO_BROCKER: {
						String newTopic[] = msg.getData().getStringArray("topic");
						int newQOS[] = msg.getData().getIntArray("qos");
						// A Bundle without "qos", as MQTTUIMessenger.subscribeToBroker sends, gets
						// defQOS for every topic.
						if (newQOS == null) {
							newQOS = new int[newTopic.length];
							for (int i = 0; i < newTopic.length; ++i)
								newQOS[i] = defQOS;
						}
						subscribeToTopic(newTopic, newQOS);
						break;
					}
					case MSG_UNSUBSCRIBE_TO_BROCKER: {
						String newTopic[] = msg.getData().getStringArray("topic");
						unsubscribeToTopic(newTopic);
						break;
					}
					case MSG_PUBLISH_TO_BROCKER: {
						String topic = msg.getData().getString("topic");
						String message = msg.getData().getString("message");
						publishToTopic(topic, message);
						break;
					}
					// Handled the same as MSG_PUBLISH_TO_BROCKER; MQTTUIMessenger.addDiceMessage
					// sends this code.
					case MSG_PUBLISH_NOTIFICATION_TO_TOPIC: {
						String topic = msg.getData().getString("topic");
						String message = msg.getData().getString("message");
						publishToTopic(topic, message);
						break;
					}
					default:
						super.handleMessage(msg);
						break;
				}
			}
			catch (Exception e) {
				Log.d(TAG, "IncomingHandler", e);
			}
		}
	}

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// Get MQTT broker info from config
			BROKER_URL = ConfigManager.getInstance(getApplicationContext()).getMQTTBrokerURL();
			// setup MQTT Client
			try {
				// Each run replaces mqttClient with a new client that uses in-memory persistence
				// and the same device id.
				mqttClient = new MqttClient(BROKER_URL, generateClientId(), new MemoryPersistence());
				Log.d(TAG, "start to connect broker : " + BROKER_URL);

				//  Default topics
				String newTopic[] = {"wo/gq/all", "wo/gq/usherpanel", "wo/gq/" + generateClientId() + "/", ADD_MESSAGE_TOPIC};
				int newQOS[] = new int[newTopic.length];
				for (int i = 0; i < newTopic.length; ++i) {
					newQOS[i] = defQOS;
				}	
            	//  Blocking call
				while (!connectToBroker()) {
					if (!retry_connect_broker_if_failed_connect) {
						break;
					}
					Thread.sleep(retryToBroker);
				}


				// Subscribing waits until after the loop, because subscribeToTopic drops requests
				// while disconnected.
				if (mqttClient.isConnected()){
					Log.d(TAG, "mqttClient is connected");
					subscribeToTopic(newTopic, newQOS);
					Toast.makeText(getApplicationContext(), "Mqtt start normal", Toast.LENGTH_SHORT).show();
				} else {
					Log.d(TAG, "mqttClient is NOT Connected...will not subscribeToTopic...");
				}
			} catch (MqttException e) {
				Toast.makeText(getApplicationContext(), "Something went wrong!" + e.getMessage(), Toast.LENGTH_LONG).show();
				Log.e(TAG, "Something went wrong!", e);
			} catch (InterruptedException e) {
				Toast.makeText(getApplicationContext(), "Something went wrong!" + e.getMessage(), Toast.LENGTH_LONG).show();
				Log.e(TAG, "Something went wrong!", e);
			}
		}
	}

	//-----------------------------------------------------------------------------------

	// Whether to keep retrying when connecting to the broker fails
	private volatile boolean retry_connect_broker_if_failed_connect = true; 
	
}
