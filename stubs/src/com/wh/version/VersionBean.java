/*
 * Stand-in for the maker's version library (com.wh.version.VersionBean): one entry of a version
 * list. now: 1 newer than installed, 0 the installed one, -1 older.
 */
package com.wh.version;

public class VersionBean {
    private String versionNumber;
    private String versionSize;
    private String versionUrl;
    private String versionInformation;
    private int now;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getVersionInformation() {
        return versionInformation;
    }

    public void setVersionInformation(String versionInformation) {
        this.versionInformation = versionInformation;
    }

    public int getIsNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }
}
