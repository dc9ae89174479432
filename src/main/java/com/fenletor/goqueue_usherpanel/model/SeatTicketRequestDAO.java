/*
 * Seat-ticket request type; it adds nothing to ProcessTicketRequestDAO.
 */
package com.fenletor.goqueue_usherpanel.model;

public class SeatTicketRequestDAO extends ProcessTicketRequestDAO {

}
