package com.fenletor.goqueue_usherpanel.printingstrategy;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.messagequeue.printingreceipt.PrintingReceiptFacade;
import com.fenletor.goqueue_usherpanel.model.PrintingReceiptThreadFacade;
import com.fenletor.goqueue_usherpanel.model.QueueRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ReprintTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;
import com.fenletor.goqueue_usherpanel.webservice.KeepPrinterAliveHelper;

/**
 * Printing Ticket via local printer connected on usher's device
 * and control printer directly
 */
public class PrintingReceiptStrategyViaLocalPrinter extends IPrintingReceiptStrategy {

    /**
     * Single shared instance. getInstance passes the given activity to it on every call, so the
     * most recent caller's context is used.
     */
    private static PrintingReceiptStrategyViaLocalPrinter instance;

    public static synchronized PrintingReceiptStrategyViaLocalPrinter getInstance(MainActivity context) {
        if (instance == null) {
            instance = new PrintingReceiptStrategyViaLocalPrinter();
        }

        instance.setContext(context);

        return instance;
    }

    /**
     * Print Ticket API thru Web Service
     */
    @Override
    public void printTicket(QueueRequestDAO dao) {
        // Printing Receipt thru local printer
        WebServiceWorkflowHelper.getInstance(context).new QueueWebServiceTaskLocalPrinter().execute(dao);

        // Set call button to be focus
        context.resetMenuItemToCallButtonSelected();
    }

    /**
     * Reprint Ticket API thru Web Service
     */
    @Override
    public void reprintTicket(ReprintTicketRequestDAO dao) {
        // Reprint goes through a static helper call, so unlike printTicket it does not use this
        // strategy's context.
        WebServiceWorkflowHelper.remoteReprintReceiptTicketRequest(dao);

        // Set call button to be focus
        context.resetMenuItemToCallButtonSelected();
    }

    /**
     * Start New Printer Service Task
     */
    @Override
    public void startPrinterServiceTask() {
        // The printer is initialized before the receipt consumer starts and before the keep-alive
        // timer is scheduled.
        context.initializePrinter();
        PrintingReceiptFacade.getInstance(context).getConsumer().startProcessing();
        KeepPrinterAliveHelper.getInstance(context).startKeepPrinterAliveAsynchronousTask();
    }

    /**
     * Stop Printer Service Task
     */
    @Override
    public void stopPrinterServiceTask() {
        // Shutdown stops the receipt consumer before uninitializing the printer, then stops the
        // print thread and the keep-alive timer.
        PrintingReceiptFacade.getInstance(context).getConsumer().stopProcessing();
        context.unInitializePrinter();
        PrintingReceiptThreadFacade.getInstance(context).stopPrintTicketThread();
        KeepPrinterAliveHelper.getInstance(context).stopKeepPrinterAliveAsynchronousTask();
    }
}
