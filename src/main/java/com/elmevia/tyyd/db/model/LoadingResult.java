package com.elmevia.tyyd.db.model;

/**
 * The version check's answer, filled by VersionCheckConn; every field starts null.
 */
public final class LoadingResult {

    public UserInfo userInfo;
    public String nowVersion;
    public String newVersion;
    public String updatePrompt;
    //0: no update, 1: update, 2: forced update
    public String updateStatus;
    public String versionFileUrl;
}
