package com.fenletor.goqueue_usherpanel.model;

/**
 * Reprint response that adds no fields to ProcessTicketResponseDAO.
 */
public class ReprintTicketResponseDAO extends ProcessTicketResponseDAO {

}
