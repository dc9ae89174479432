/*
 * Returns either the local-printer or the remote receipt-printing strategy by calling that class's
 * getInstance, which receives the given activity; the factory itself holds no state.
 */
package com.fenletor.goqueue_usherpanel.printingstrategy;

import com.fenletor.goqueue_usherpanel.MainActivity;

public class PrintingReceiptStrategyFactory {

    public static IPrintingReceiptStrategy getLocalPrintingReceiptStrategy(MainActivity context) {
        return PrintingReceiptStrategyViaLocalPrinter.getInstance(context);
    }

    public static IPrintingReceiptStrategy getRemotePrintingReceiptStrategy(MainActivity context) {
        return PrintingReceiptStrategyViaRemoteMqtt.getInstance(context);
    }
}
