/*
 * Carries a QQ user's profile as five public string fields named after the profile's JSON keys,
 * each with a getter that returns the field unchanged.
 */
package com.norvenor.wenku.model;

// QQ 用户资料，fastjson 按字段名填入
public class QQUser {
    public String nickname;
    public String figureurl_qq_2;
    public String gender;
    public String province;
    public String city;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
