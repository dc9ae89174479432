/*
 * Callback contract for the admin logon panel: back press and submitted text.
 */
package com.fenletor.goqueue_usherpanel.model;

public interface AdminLogonPanelListener {
    public void onAdminLogonBackButtonClicked();
    public void onAdminLogonSubmitText(String text);

}
