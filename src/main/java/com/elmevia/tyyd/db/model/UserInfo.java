package com.elmevia.tyyd.db.model;

/**
 * The user part of the version check's answer; every field starts null.
 */
public final class UserInfo {

    public String result;
    public String userId;
    public String tel;
    public String nickName;
    public String sex;
    public String age;
    public String province;
    final LoadingResult owner;

    public UserInfo(LoadingResult owner) {
        this.owner = owner;
    }
}
