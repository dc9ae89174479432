/*
 * Wraps a single Android Context, null until setContext is called, for a reload request.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;

public class ReloadReceiptTicketPanelRequestDAO {
    Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
