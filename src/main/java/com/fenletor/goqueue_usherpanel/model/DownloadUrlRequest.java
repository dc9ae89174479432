/*
 * Carries a remote URL path, a local destination path and a post-execute callback for one
 * download.
 */
package com.fenletor.goqueue_usherpanel.model;

public class DownloadUrlRequest {
    /**
     * Null until set, so callers must allow for a request that has no callback.
     */
    private DownloadUrlPostExecuteInterface downloadUrlPostExecute = null;
    public DownloadUrlPostExecuteInterface getDownloadUrlPostExecute() {
        return downloadUrlPostExecute;
    }

    public void setDownloadUrlPostExecute(DownloadUrlPostExecuteInterface downloadUrlPostExecute) {
        this.downloadUrlPostExecute = downloadUrlPostExecute;
    }

    public String getRemoteFullURLPath() {
        return remoteFullURLPath;
    }

    public void setRemoteFullURLPath(String remoteFullURLPath) {
        this.remoteFullURLPath = remoteFullURLPath;
    }

    public String getLocalFullDestinationPath() {
        return localFullDestinationPath;
    }

    public void setLocalFullDestinationPath(String localFullDestinationPath) {
        this.localFullDestinationPath = localFullDestinationPath;
    }

    /**
     * Both paths start null, and nothing here checks their format.
     */
    private String remoteFullURLPath;
    private String localFullDestinationPath;
}
