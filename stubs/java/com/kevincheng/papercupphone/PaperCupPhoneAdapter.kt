/*
 * Stand-in for the outside library com.kevincheng.papercupphone (an MQTT client that posts to EventBus; no registry
 * here serves it), written from its caller mqtt/MQTTManager.kt. It keeps one connection at a time and hands the work
 * on to Eclipse Paho; see PaperCupPhone.
 */
package com.kevincheng.papercupphone

import android.content.Context
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object PaperCupPhoneAdapter {

    /** Connects, hangs up and retries one after another, off the caller's thread. */
    private val worker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "PaperCupPhone").apply { isDaemon = true }
    }

    private var phone: PaperCupPhone? = null

    /** A new client id on every call. */
    fun generateClientId(): String = MqttAsyncClient.generateClientId()

    /**
     * Hangs up the earlier connection, if any, and connects to [host]. The topics are subscribed with their QoS
     * after every (re)connect. With [autoConnect] a lost connection is made again, and a first connect that fails
     * is tried again every few seconds.
     */
    @Synchronized
    fun connect(
        @Suppress("UNUSED_PARAMETER") context: Context,
        host: String,
        clientId: String,
        cleanSession: Boolean,
        autoConnect: Boolean,
        keepAliveInterval: Int,
        connectionTimeout: Int,
        username: String?,
        password: String?,
        subscribeTopics: Array<String>,
        subscribeQos: IntArray
    ) {
        val options = MqttConnectOptions().apply {
            isCleanSession = cleanSession
            isAutomaticReconnect = autoConnect
            maxReconnectDelay = PaperCupPhone.RETRY_SECONDS * 1000
            this.keepAliveInterval = keepAliveInterval
            this.connectionTimeout = connectionTimeout
            if (username != null) userName = username
            if (password != null) this.password = password.toCharArray()
        }
        val previous = phone
        val next = PaperCupPhone(host, clientId, options, subscribeTopics, subscribeQos, worker)
        phone = next
        worker.execute {
            previous?.hangUp()
            next.dial()
        }
    }
}
