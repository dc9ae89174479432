/*
 * Carries the StartUpActivity reference for a customization request; it holds nothing else and
 * starts null.
 */
package com.fenletor.goqueue_usherpanel.model;

import com.fenletor.goqueue_usherpanel.StartUpActivity;

public class GlobalAppsCustomizationRequest {

    StartUpActivity startUpActivity = null;

    public StartUpActivity getStartUpActivity() {
        return startUpActivity;
    }

    public void setStartUpActivity(StartUpActivity startUpActivity) {
        this.startUpActivity = startUpActivity;
    }
}
