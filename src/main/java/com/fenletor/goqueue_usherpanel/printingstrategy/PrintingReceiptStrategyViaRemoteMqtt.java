/*
 * Prints tickets by handing work to WebServiceWorkflowHelper: a new ticket runs its
 * QueueWebServiceTask with the request, and a reprint goes through a static remote call. A single
 * shared instance is created lazily.
 */
package com.fenletor.goqueue_usherpanel.printingstrategy;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.model.QueueRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ReprintTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;

public class PrintingReceiptStrategyViaRemoteMqtt extends IPrintingReceiptStrategy {

	@Override
	public void printTicket(QueueRequestDAO queueRequestDAO) {
		WebServiceWorkflowHelper.getInstance(this.context).new QueueWebServiceTask()
		.execute(queueRequestDAO);
	}
	
	@Override
	public void reprintTicket(ReprintTicketRequestDAO reprintTicketRequestDAO) {
		WebServiceWorkflowHelper.remoteReprintReceiptTicketRequest(reprintTicketRequestDAO);
	}
	
	private static PrintingReceiptStrategyViaRemoteMqtt instance = null;
	
	/**
	 * Synchronized so concurrent first calls build one instance; each call then overwrites that
	 * instance's context, so later prints use the activity passed most recently.
	 */
	public static synchronized PrintingReceiptStrategyViaRemoteMqtt getInstance(MainActivity context){
		if (instance == null){
			instance = new PrintingReceiptStrategyViaRemoteMqtt();
		}
		instance.setContext(context);
		return instance;
	}
	
}
