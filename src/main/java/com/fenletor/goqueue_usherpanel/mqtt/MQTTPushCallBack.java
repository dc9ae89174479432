/*
 * Handles broker events for MQTTService. When the connection drops, it keeps asking the service to
 * reconnect every two seconds and then resubscribes the topics the service has recorded. When a
 * message arrives, it reads the JSON "action" field and either reboots the device or forwards an
 * action code and a Bundle to the bound UI clients through MQTTService.sendMessageToUI. The
 * constructor casts its context to MQTTService, so it must be built with that service, as
 * MQTTService.onCreate does.
 */
package com.fenletor.goqueue_usherpanel.mqtt;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.model.Utils;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTPushCallBack implements MqttCallback {
	private static final String TAG = MQTTPushCallBack.class.getSimpleName();

    private ContextWrapper context;
    private MQTTService mqttService;

    public MQTTPushCallBack(ContextWrapper context) 
    {
    	Log.d(TAG, "start MQTTPushCallBack");
    	this.context = context;
    	// Any other ContextWrapper makes this cast throw ClassCastException; both callbacks below
    	// rely on this reference.
    	this.mqttService = (MQTTService)context;
    } 

    @Override
    public void connectionLost(Throwable cause) 
    {
		// Reconnect and resubscribe after the connection is lost
		Log.e(TAG, "connectionLost ", cause);
    	try 
    	{
    		//  Blocking call
			while (!mqttService.connectToBroker()) {
				Thread.sleep(2000);
			} 
    	}
		catch (Exception ex) 
    	{
			Log.e(TAG, "connectionRecover error " , ex);
			// An exception here, such as an interrupted sleep, ends recovery without
			// resubscribing.
			return;
		}
		try 
    	{

			// Resubscribes every topic recorded in TOPIC, each at defQOS through the one-argument
			// overload.
			mqttService.subscribeToTopic(mqttService.TOPIC);
		}
		catch (Exception ex) 
    	{
			Log.e(TAG, "connectionRecover error 1 " , cause);
		}

    } 

    @Override
    public void messageArrived(MqttTopic topic, MqttMessage message) 
    {
    	try 
    	{
    		Log.d(TAG,"start message arrived:");
    		/*
            	msg from client
            	
            	{
            	  "action": "updateApp"    //message type
            	}
            */
    		Log.d(TAG, "message arrived topic : " + topic + " message : " + message);
			// The payload must be a JSON object with an "action" string; otherwise the
			// JSONException is logged below and the message is dropped.
			JSONObject m = new JSONObject(message.toString());
            String action = m.getString("action");
			Bundle data = new Bundle();
			int type = 0;

			// The action name travels under the key "topic", not the broker topic.
			data.putString("topic", action);
			Log.d(TAG, action);

			if (action.equals("updateApp")) {
				type = MQTTUIMessenger.MQTT_ACTION_UPDATE_APP;
			} else if (action.equals("reboot")) {
				// Reboot is done here and never forwarded, so this class never sends
				// MQTT_ACTION_REBOOT.
				Utils.rebootDevice(mqttService);
				return;
			}
			else if (action.equals("updateTicketPanel")) {
				type = MQTTUIMessenger.MQTT_ACTION_UPDATE_TICKET_PANEL;
				// A missing "queue" key throws JSONException, so nothing is sent to the UI.
				data.putString("queue", m.getString("queue"));

				Log.d(TAG, "### ### action == updateTicketPanel");
			}
			else
				action = "";
    		// Unknown actions blank action and keep type 0, so only updateApp and
    		// updateTicketPanel reach the UI.
    		if (!action.isEmpty() && type != 0) mqttService.sendMessageToUI(type, data);
		} 
    	catch (JSONException e) 
    	{
			Log.e(TAG, "messageArrived" , e);
		}
    	catch (Exception e) 
    	{
			Log.e(TAG, "messageArrived" , e);
		}
    } 

    @Override
    public void deliveryComplete(MqttDeliveryToken token) 
    {
    } 

	
}
