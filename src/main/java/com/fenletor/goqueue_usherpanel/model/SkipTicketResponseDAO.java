/*
 * Skip-ticket response type; it adds nothing to ProcessTicketResponseDAO.
 */
package com.fenletor.goqueue_usherpanel.model;

public class SkipTicketResponseDAO extends ProcessTicketResponseDAO {

}
