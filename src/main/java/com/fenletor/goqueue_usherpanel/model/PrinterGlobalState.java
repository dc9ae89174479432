/*
 * Holds one process-wide printer availability flag, volatile so other threads see writes, plus a
 * shared monitor object. lockPrinter and unLockPrinter only flip the flag.
 */
package com.fenletor.goqueue_usherpanel.model;

public class PrinterGlobalState {
    public static volatile boolean isPrinterAvailable=true;

    public static final Object printerLock = new Object();

    public static void lockPrinter() {
        isPrinterAvailable = false;
    }

    public static void unLockPrinter(){
        isPrinterAvailable = true;
    }

    public static boolean isPrinterAvailable() {
        return isPrinterAvailable;
    }
}
