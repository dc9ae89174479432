/*
 * Response type for the special-request update that adds nothing to ProcessTicketResponseDAO.
 */
package com.fenletor.goqueue_usherpanel.model;

public class ModifyTicketSpecialResponseDAO extends ProcessTicketResponseDAO {
}
