/*
 * Connects the usher panel to an MQTT broker through PaperCupPhoneAdapter and reacts to the
 * connection and message events that arrive over EventBus. The single lazily created instance
 * registers with EventBus when it is built, and startService must be called to open the
 * connection. The activity set by doBind receives the UI updates. Status events switch the
 * indicator on MainActivity. Each incoming message wakes the bound activity's screen and is parsed
 * as JSON: its "action" field either triggers a restart or sends a "queue" object to
 * MQTTUIManager.
 */
package com.fenletor.goqueue_usherpanel.mqtt

import android.app.Activity
import android.view.WindowManager
import com.kevincheng.appextensions.App
import com.kevincheng.deviceextensions.Device
import com.kevincheng.papercupphone.PaperCupPhone
import com.kevincheng.papercupphone.PaperCupPhoneAdapter
import com.orhanobut.logger.Logger
import com.fenletor.goqueue_usherpanel.GoQueueApplication
import com.fenletor.goqueue_usherpanel.LockScreenActivity
import com.fenletor.goqueue_usherpanel.MainActivity
import com.fenletor.goqueue_usherpanel.model.ConfigManager
import kotlin.jvm.JvmField
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MQTTManager {

    /**
     * Each value is compared with the "action" string of an incoming message.
     */
    enum class MQTTIncomingAction(val value: String) {
        Reboot("reboot"),
        UpdateTicketPanel("updateTicketPanel"),
    }

    companion object {

        @JvmStatic
        val TAG = MQTTManager::class.java.simpleName

        @JvmStatic
        val instance: MQTTManager by lazy {
            MQTTManager()
        }
    }

    private var activity: Activity? = null
    @JvmField
    var isConnected = false

    init {
        // Because the instance is lazy, registration runs once, and both onMessageEvent overloads
        // receive events on the main thread.
        EventBus.getDefault().register(this)
    }

    fun doBind(activity: Activity) {
        this.activity = activity
    }

    fun doUnbind(activity: Activity) {
        // Clears the binding only when the same activity unbinds, so a late unbind from an older
        // activity cannot drop a newer one.
        if (this.activity != activity) return
        this.activity = null
    }

    fun startService() {

        val configManager = ConfigManager.getInstance(GoQueueApplication.appContext)

        val host = configManager.mqttBrokerURL
        val clientId = PaperCupPhoneAdapter.generateClientId()
        // The last topic embeds the generated id; for example, clientId "abc" gives "wo/gq/abc/".
        val subscribeTopics: Array<String> = arrayOf(
            "wo/gq/all",
            "wo/gq/usherpanel",
            "wo/gq/$clientId/"
        )
        // Gives one QoS entry of 1 per topic, three in all, matching the topic array.
        val qos = IntArray(subscribeTopics.size) { 1 }

        PaperCupPhoneAdapter.connect(
            context = GoQueueApplication.appContext,
            host = host,
            clientId = clientId,
            cleanSession = true,
            autoConnect = true,
            keepAliveInterval = 30,
            connectionTimeout = 15,
            username = null,
            password = null,
            subscribeTopics = subscribeTopics,
            subscribeQos = qos
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PaperCupPhone.Event.ConnectionStatus) {

        // Stored even when no activity is bound, so the last known state stays readable.
        isConnected = event.isConnected

        val act = activity
        when (act) {
            is MainActivity -> {
                if (event.isConnected)
                    act.mqttIconOn()
                else if (!event.isConnected)
                    act.mqttIconOff()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PaperCupPhone.Event.IncomingMessage) {

        // The flags are added before parsing, so messages with an empty or invalid action still
        // wake the screen.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)

        try {
            val json = JSONObject(event.message)
            // A missing action becomes "" and the message is ignored.
            val action = json.optString("action", "")
            if (action.isEmpty()) {
                return
            }
            if (action == MQTTIncomingAction.Reboot.value) {
                // Calls Device.restart when root access is given and App.restart otherwise.
                val isRootAccessGiven = Device.isRootAccessGiven()
                if (isRootAccessGiven) {
                    Device.restart()
                } else if (!isRootAccessGiven) {
                    App.restart()
                }
            } else if (action == MQTTIncomingAction.UpdateTicketPanel.value) {
                // Throws JSONException when "queue" is absent or is not an object; the catch below
                // handles it.
                val queueObj = json.getJSONObject("queue")
                Logger.t("UpdateTicketPanel").d(queueObj)
                // Any bound activity other than these two, or no activity, is ignored.
                when (val act = activity) {
                    is MainActivity -> MQTTUIManager.UpdateTicketPanel(act,queueObj)
                    is LockScreenActivity -> MQTTUIManager.notifyAdminTicketPanel(act, queueObj)
                }
            }
        } catch (e: JSONException) {
            // Only JSON errors are caught here, and the raw message is logged.
            Logger.t("MQTT").e("Incoming invalid JSON: ${event.message}")
        }
    }

}
