/*
 * Holds the connection and output settings for a receipt printer. The constructor takes the
 * printer address from ConfigManager; every other field starts at the default given here and
 * changes only through its setter.
 */
package com.fenletor.receiptprinter.core;

import android.content.Context;

import com.fenletor.goqueue_usherpanel.model.ConfigManager;

public class PrinterConfig {

    /**
     * Class-wide constants; no setter below can change them.
     */
    public static final int PRINT_TIMEOUT = 10000;
    public static final int IMAGE_WIDTH_MAX = 560;

    /**
     * The constructor always overwrites this literal with the configured address, so a getter
     * never returns it.
     */
    String openDeviceName = "10.0.0.220";
    int connectionType = 0;   //ConnectionType
    int language = 0;         //LanguagePortion
    String printerName = "TM-T70";
    int isMonitorEnabled = 1;
    /**
     * Default only; the value is not checked, so a setter can store zero or a negative number.
     */
    int updatePrinterStatusInterval = 1000;
    int builderLanguage = 2;

    /**
     * Uses the shared ConfigManager for this context; whatever getPrinterIp returns, null
     * included, becomes the device name.
     */
    public PrinterConfig(Context context) {
        ConfigManager configManager = ConfigManager.getInstance(context);
        openDeviceName = configManager.getPrinterIp();
    }

    public String getOpenDeviceName() {
        return openDeviceName;
    }

    public void setOpenDeviceName(String openDeviceName) {
        this.openDeviceName = openDeviceName;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public int getIsMonitorEnabled() {
        return isMonitorEnabled;
    }

    public void setIsMonitorEnabled(int isMonitorEnabled) {
        this.isMonitorEnabled = isMonitorEnabled;
    }

    public int getUpdatePrinterStatusInterval() {
        return this.updatePrinterStatusInterval;
    }

    public void setUpdatePrinterStatusInterval(int updatePrinterStatusInterval) {
        this.updatePrinterStatusInterval = updatePrinterStatusInterval;
    }

    public int getBuilderLanguage(){
        return builderLanguage;
    }

    public void setBuilderLanguage(int builderLanguage){
        this.builderLanguage = builderLanguage;
    }

}
