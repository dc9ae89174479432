/*
 * Carries the showLate flag, a string that defaults to "false", for a ticket panel update request,
 * and fetches the ConfigManager for the given context when it is built.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;

public class UpdateTicketPanelRequestDAO {

    ConfigManager cm = null;
    
    String showLate = "false";
    
    public UpdateTicketPanelRequestDAO(Context context) {
        this.cm = ConfigManager.getInstance(context);
    }

    public String getShowLate() {
        return showLate;
    }

    public void setShowLate(String showLate) {
        this.showLate = showLate;
    }

}
