/*
 * Holds one ticket group's ticket list and header label, and merges each new batch of tickets into
 * that list in create time order.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.util.ArrayList;
import java.util.List;

public class ReviewTicketGroupDAO {

    private List<TicketDAO> ticketList;

    private String ticketPrefixHeaderLabel;
    
    /**
     * Creates the list on first use. Each incoming ticket goes before the first existing ticket
     * whose create time compares lower, or at the end, so the list stays newest first. A tie
     * places the incoming ticket after the existing one.
     */
    public void sortAllTicketList(TableResponseDAO tableResponseDAO){
        if(ticketList==null)
            ticketList = new ArrayList<TicketDAO>();
        // merge the incoming tickets into the list by create date/time
        for(int tempTicketListIndex=0,ticketListIndex=0;tempTicketListIndex<tableResponseDAO.getTicketList().size();ticketListIndex++) {
            // The existing-list index advances after an insert too, so the next search resumes
            // after the ticket just added, and the batch must already be newest first. Example:
            // existing [10, 5] and incoming [8]: 10 is not lower than 8, 5 is, so the result is
            // [10, 8, 5]. An empty batch leaves the list unchanged.
            if (ticketListIndex == ticketList.size() || ticketList.get(ticketListIndex).getTicketCreateDateTime().compareTo(tableResponseDAO.getTicketList().get(tempTicketListIndex).getTicketCreateDateTime()) < 0) {
                ticketList.add(ticketListIndex,tableResponseDAO.getTicketList().get(tempTicketListIndex));
                tempTicketListIndex++;
            }
        }
    }

    public String getTicketPrefixHeaderLabel() {
        return ticketPrefixHeaderLabel;
    }

    public void setTicketPrefixHeaderLabel(String ticketPrefix) {
        this.ticketPrefixHeaderLabel = ticketPrefix;
    }

    public List<TicketDAO> getTicketList() {
        return ticketList;
    }

    public void setTicketList(List<TicketDAO> ticketList) {
        this.ticketList = ticketList;
    }
}
