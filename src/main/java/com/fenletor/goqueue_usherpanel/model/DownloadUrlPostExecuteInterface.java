/*
 * Callback pair run after a URL download: background and foreground steps.
 */
package com.fenletor.goqueue_usherpanel.model;

public interface DownloadUrlPostExecuteInterface {
    void executeBackground();
    void executeForeground();
}
