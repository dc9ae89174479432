/*
 * Keeps a receipt printer alive by re-initializing it on a timer. One shared helper owns a Timer,
 * and each run waits until PrinterGlobalState reports the printer free, then claims it and asks
 * the activity to initialize the printer. It then pauses for the configured time, releases the
 * printer and replaces its own timer. Callers begin the cycle with
 * startKeepPrinterAliveAsynchronousTask and end it with stopKeepPrinterAliveAsynchronousTask, and
 * a null timer field marks the stopped state.
 */
package com.fenletor.goqueue_usherpanel.webservice;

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
     * Replaced on every getInstance call, so the running task calls initializePrinter on whichever
     * activity was passed most recently.
     */
    MainActivity context = null;

    /**
     * Null whenever the cycle is stopped; the task's finally block reads it to decide whether to
     * reschedule.
     */
    Timer keepPrinterAliveTimer = null;

    static Bitmap icon;

    public static synchronized KeepPrinterAliveHelper getInstance(MainActivity context) {

        if (KeepPrinterAliveHelper.instance == null) {
            instance = new KeepPrinterAliveHelper();
            // Loads the configuration before its static IMAGE_SQUARE_DIR is read on the next line;
            // this runs only on the first call, so the bitmap is decoded once.
            ConfigManager.getInstance(context);
            icon = BitmapFactory.decodeFile(ConfigManager.IMAGE_SQUARE_DIR);
        }
        instance.context = context;

        return instance;
    }

    public synchronized void startKeepPrinterAliveAsynchronousTask() {
        // Cancelling any earlier timer first keeps at most one timer alive, so calling start twice
        // does not double the cycle.
        stopKeepPrinterAliveAsynchronousTask();
        keepPrinterAliveTimer = new Timer();

        TimerTask keepAliveTask = new TimerTask() {
            @Override
            public void run() {

                // Acquire Lock
                Log.d(TAG, "KEEP ALIVE THREADr BEGIN WAITING FOR LOCK...");
                synchronized (PrinterGlobalState.printerLock) {
                    // Checking availability and calling lockPrinter inside the same monitor stops
                    // another thread that synchronizes on printerLock from claiming the printer
                    // between the two steps. The wait runs in 100 ms slices, and an interrupt is
                    // only logged, so the loop keeps polling until the flag turns true.
                    while (PrinterGlobalState.isPrinterAvailable == false) {
                        try {
                            PrinterGlobalState.printerLock.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d(TAG, "KEEP ALIVE THREAD AFTER WAITING FOR LOCK...");

                    // Set lock
                    PrinterGlobalState.lockPrinter();

                    Log.d(TAG, "KEEP ALIVE THREAD BEGIN HOLDING LOCK...");
                }

                // Printer Initialize
                context.initializePrinter();
                synchronized (PrinterGlobalState.printerLock) {
                    try {
                        // Pauses for the configured re-initialize time while the printer stays
                        // claimed; wait releases the monitor meanwhile, and a notify on
                        // printerLock can end it early.
                        PrinterGlobalState.printerLock.wait(ConfigManager.PRINTER_RE_INITIALIZE_TIME_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Release Lock
                        PrinterGlobalState.unLockPrinter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even if unlocking throws. It swaps this timer for a new one, so the
                        // next run comes 180 s after this one finishes, not on a fixed rate; a stop
                        // during this run has left no timer, and then none is started again.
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

        // every 180 second
        keepPrinterAliveTimer.schedule(keepAliveTask, ConfigManager.PRINTER_RECONNECT_INTERVAL, ConfigManager.PRINTER_RECONNECT_INTERVAL);
    }

    public synchronized void stopKeepPrinterAliveAsynchronousTask() {
        if (keepPrinterAliveTimer != null) {
            // Timer.cancel lets a run already in progress finish; nulling the field is what keeps
            // that run from starting a new timer.
            keepPrinterAliveTimer.cancel();
            keepPrinterAliveTimer = null;
        }
    }
}
