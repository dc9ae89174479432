/*
 * Callbacks reporting whether a downloaded APK is newer than the running app.
 */
package com.fenletor.goqueue_usherpanel.autoupdate;

public interface AppsAutoUpdateListener {
    public void newApkVersionDetected();
    public void sameApkVersionDetected();
}
