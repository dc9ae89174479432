/*
 * Stand-in for the outside library com.kevincheng.papercupphone (an MQTT client that posts to EventBus; no registry
 * here serves it), written from its caller mqtt/MQTTManager.kt. One connection to a broker over Eclipse Paho; its
 * news goes to the default EventBus as PaperCupPhone.Event.
 */
package com.kevincheng.papercupphone

import android.util.Log
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class PaperCupPhone internal constructor(
    private val host: String,
    private val clientId: String,
    private val options: MqttConnectOptions,
    private val topics: Array<String>,
    private val qos: IntArray,
    private val worker: ScheduledExecutorService
) : MqttCallbackExtended {

    /** What is posted to the default EventBus. */
    sealed class Event {
        /** The connection came ([isConnected] true) or went (false). */
        class ConnectionStatus(val isConnected: Boolean) : Event()

        /** A message on a subscribed topic, its payload read as UTF-8. */
        class IncomingMessage(val topic: String, val message: String) : Event()
    }

    companion object {
        private const val TAG = "PaperCupPhone"
        internal const val RETRY_SECONDS = 5
        private const val HANG_UP_TIMEOUT_MS = 2000L
    }

    private var client: MqttAsyncClient? = null

    @Volatile
    private var hungUp = false

    /** Makes the client and connects; runs on the worker. */
    internal fun dial() {
        try {
            client = MqttAsyncClient(host, clientId, MemoryPersistence()).also { it.setCallback(this) }
        } catch (e: Exception) {
            Log.e(TAG, "Cannot use broker $host", e)
            return
        }
        tryConnect()
    }

    private fun tryConnect() {
        val c = client ?: return
        if (hungUp || c.isConnected) return
        try {
            c.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {}

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.w(TAG, "Cannot connect to $host: $exception")
                    retryLater()
                }
            })
        } catch (e: MqttException) {
            Log.w(TAG, "Cannot connect to $host: $e")
            retryLater()
        }
    }

    private fun retryLater() {
        if (options.isAutomaticReconnect && !hungUp) {
            worker.schedule({ tryConnect() }, RETRY_SECONDS.toLong(), TimeUnit.SECONDS)
        }
    }

    /** Disconnects and closes the client for good; runs on the worker. */
    internal fun hangUp() {
        hungUp = true
        val c = client ?: return
        val wasConnected = c.isConnected
        try {
            if (wasConnected) c.disconnect().waitForCompletion(HANG_UP_TIMEOUT_MS)
        } catch (e: MqttException) {
            Log.w(TAG, "Disconnect from $host: $e")
        }
        try {
            c.close(true)
        } catch (e: MqttException) {
            Log.w(TAG, "Close of $host: $e")
        }
        if (wasConnected) EventBus.getDefault().post(Event.ConnectionStatus(false))
    }

    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
        val c = client ?: return
        if (hungUp) return
        try {
            c.subscribe(topics, qos)
        } catch (e: MqttException) {
            Log.e(TAG, "Cannot subscribe at $host", e)
        }
        EventBus.getDefault().post(Event.ConnectionStatus(true))
    }

    override fun connectionLost(cause: Throwable?) {
        if (hungUp) return
        Log.w(TAG, "Connection to $host lost: $cause")
        EventBus.getDefault().post(Event.ConnectionStatus(false))
    }

    override fun messageArrived(topic: String, message: MqttMessage) {
        if (hungUp) return
        EventBus.getDefault().post(Event.IncomingMessage(topic, String(message.payload, Charsets.UTF_8)))
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {}
}
