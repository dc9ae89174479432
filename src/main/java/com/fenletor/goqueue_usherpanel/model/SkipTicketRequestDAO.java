/*
 * Skip-ticket request that adds an Android Context, kept through a plain getter and setter, to the
 * ProcessTicketRequestDAO fields.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;

public class SkipTicketRequestDAO extends ProcessTicketRequestDAO {

    Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
