package com.fenletor.goqueue_usherpanel.model;

/**
 * Reload receipt ticket panel response that adds no fields to ProcessTicketResponseDAO.
 */
public class ReloadReceiptTicketPanelResponseDAO extends ProcessTicketResponseDAO {

}
