/*
 * Holds log and license settings and renders them as nested JSON for the remote Init call, under
 * "Config" (LogFile, LogLevel) and "License" (ProductName, LicFile).
 */
package com.dorvador.ofd.api;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class Config {

    private String LogLevel;
    private String LogFile;
    private String ProductName;
    private String LicFile;

    public void setLogLevel(String logLevel) {
        LogLevel = logLevel;
    }

    public void setLogFile(String logFile) {
        LogFile = logFile;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setLicFile(String licFile) {
        LicFile = licFile;
    }

    /**
     * LinkedHashMap fixes the key order; a plain Gson is used here, not API's adapter-configured
     * one.
     */
    public String toJSON() {
        Map<String, Map<String, String>> data = new LinkedHashMap<>();

        Map<String, String> config = new LinkedHashMap<>();
        config.put("LogFile", LogFile);
        config.put("LogLevel", LogLevel);
        data.put("Config", config);

        Map<String, String> license = new LinkedHashMap<>();
        license.put("ProductName", ProductName);
        license.put("LicFile", LicFile);
        data.put("License", license);

        return new Gson().toJson(data);
    }

}
