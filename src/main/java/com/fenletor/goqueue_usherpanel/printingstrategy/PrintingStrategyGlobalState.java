/*
 * Returns the receipt-printing strategy in use, which is always the shared
 * PrintingReceiptStrategyViaRemoteMqtt bound to the given activity.
 */
package com.fenletor.goqueue_usherpanel.printingstrategy;

import com.fenletor.goqueue_usherpanel.MainActivity;

public class PrintingStrategyGlobalState {

	public static IPrintingReceiptStrategy getCurrentPrintingReceiptStrategyImpl(MainActivity context){
		return PrintingReceiptStrategyViaRemoteMqtt.getInstance(context);
	}	
	
}
