/*
 * Declares no members of its own and behaves as ProcessTicketResponseDAO.
 */
package com.fenletor.goqueue_usherpanel.model;

public class CallTicketResponseDAO extends ProcessTicketResponseDAO {
}
