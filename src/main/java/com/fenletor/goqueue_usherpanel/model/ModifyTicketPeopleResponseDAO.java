package com.fenletor.goqueue_usherpanel.model;

/**
 * Modify ticket people response that adds no fields to ProcessTicketResponseDAO.
 */
public class ModifyTicketPeopleResponseDAO extends ProcessTicketResponseDAO {

}
