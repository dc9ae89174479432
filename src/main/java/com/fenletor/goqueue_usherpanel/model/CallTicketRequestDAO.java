/*
 * Declares no members of its own and behaves as ProcessTicketRequestDAO.
 */
package com.fenletor.goqueue_usherpanel.model;

public class CallTicketRequestDAO extends ProcessTicketRequestDAO {
}
