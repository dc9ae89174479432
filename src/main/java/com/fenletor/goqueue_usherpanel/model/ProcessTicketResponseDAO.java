/*
 * Declares no members, so it carries exactly UpdateTicketPanelResponseDAO's fields under its own
 * type.
 */
package com.fenletor.goqueue_usherpanel.model;

public class ProcessTicketResponseDAO extends UpdateTicketPanelResponseDAO {
}
