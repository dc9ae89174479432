/*
 * Carries the StartUpActivity reference for a config request; it is null until set.
 */
package com.fenletor.goqueue_usherpanel.model;

import com.fenletor.goqueue_usherpanel.StartUpActivity;

public class GlobalAppsConfigRequest {
    StartUpActivity startUpActivity = null;

    public StartUpActivity getStartUpActivity() {
        return startUpActivity;
    }

    public void setStartUpActivity(StartUpActivity startUpActivity) {
        this.startUpActivity = startUpActivity;
    }
}
