/*
 * Re-initializes the receipt printer periodically so its connection does not lapse. A single
 * helper instance holds the activity and a Timer whose task claims the printer through
 * PrinterGlobalState, calls initializePrinter, waits and releases it. The task then swaps in a
 * fresh timer unless the cycle was stopped, which is signalled by the timer field being null.
 */
package com.fenletor.receiptprinter.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.PrinterGlobalState;

import java.util.Timer;
import java.util.TimerTask;

public class KeepPrinterAliveHelper {
    static final String TAG = "KeepPrinterAliveHelper :: ";

    private static KeepPrinterAliveHelper instance;
    /**
     * Overwritten on each getInstance call; the timer task always uses the latest activity.
     */
    MainActivity context = null;

    /**
     * Guarded by this object's monitor, which the start and stop methods and the task's finally
     * block all take.
     */
    Timer keepPrinterAliveTimer = null;

    static Bitmap icon;

    public static synchronized KeepPrinterAliveHelper getInstance(MainActivity context) {
        if (instance == null) {
            instance = new KeepPrinterAliveHelper();
            ConfigManager.getInstance(context);
            // Runs once, on first creation; ConfigManager is set up first so the image path it
            // exposes is available.
            icon = BitmapFactory.decodeFile(ConfigManager.IMAGE_SQUARE_DIR);
        }
        instance.context = context;
        return instance;
    }

    public synchronized void startKeepPrinterAliveAsynchronousTask() {
        // Stopping first means a repeated start replaces the timer instead of running two in
        // parallel.
        stopKeepPrinterAliveAsynchronousTask();
        keepPrinterAliveTimer = new Timer();
        TimerTask keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "KEEP ALIVE THREADr BEGIN WAITING FOR LOCK...");
                synchronized(PrinterGlobalState.printerLock) {
                    // Availability is tested and the printer claimed under one monitor, so two
                    // threads that synchronize on printerLock cannot both take it; polling is in
                    // 100 ms waits and interrupts are swallowed.
                    while (PrinterGlobalState.isPrinterAvailable == false) {
                        try {
                            PrinterGlobalState.printerLock.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d(TAG, "KEEP ALIVE THREAD AFTER WAITING FOR LOCK...");
                    PrinterGlobalState.lockPrinter();
                    Log.d(TAG, "KEEP ALIVE THREAD BEGIN HOLDING LOCK...");
                }
                // Called outside the monitor, while the claim made by lockPrinter still keeps
                // other users off the printer.
                context.initializePrinter();
                synchronized (PrinterGlobalState.printerLock) {
                    try {
                        // A timed wait on printerLock gives the printer time to settle before it
                        // is released; a notify can cut it short.
                        PrinterGlobalState.printerLock.wait(ConfigManager.PRINTER_RE_INITIALIZE_TIME_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        PrinterGlobalState.unLockPrinter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Reschedules even when unlocking fails, unless a stop during this run
                        // has left no timer. The timer restarts with a 180 s delay (180*1000 ms)
                        // measured from the end of this run.
                        synchronized (KeepPrinterAliveHelper.this) {
                            if (keepPrinterAliveTimer != null) {
                                stopKeepPrinterAliveAsynchronousTask();
                                startKeepPrinterAliveAsynchronousTask();
                            }
                        }
                    }
                }
                Log.d(TAG, "KEEP ALIVE THREAD AFTER HOLDING LOCK...");
            }
        };
        // The period is only a fallback: each run ends by replacing this timer, so each timer
        // normally fires its task once.
        keepPrinterAliveTimer.schedule(keepAliveTask, ConfigManager.PRINTER_RECONNECT_INTERVAL, ConfigManager.PRINTER_RECONNECT_INTERVAL); // every 180 second
    }

    public synchronized void stopKeepPrinterAliveAsynchronousTask() {
        if(keepPrinterAliveTimer != null) {
            // Cancelling does not interrupt a running task; setting null makes that task skip its
            // reschedule.
            keepPrinterAliveTimer.cancel();
            keepPrinterAliveTimer = null;
        }
    }
}
