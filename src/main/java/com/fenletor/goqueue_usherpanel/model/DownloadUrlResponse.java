/*
 * Carries a local path and an exception that stays null unless one is recorded.
 */
package com.fenletor.goqueue_usherpanel.model;

public class DownloadUrlResponse {
    public String getLocalFullDestinationPath() {
        return localFullDestinationPath;
    }

    public void setLocalFullDestinationPath(String localFullDestinationPath) {
        this.localFullDestinationPath = localFullDestinationPath;
    }

    private String localFullDestinationPath;
    /**
     * Package-private, so same-package code can set it directly.
     */
    Exception exception = null;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
