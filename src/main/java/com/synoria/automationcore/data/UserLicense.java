/*
 * Plain data holder for a license record. @SerializedName maps lowercase JSON names such as
 * "paiddate" and "lastseen" onto the Java fields for Gson.
 */
package com.synoria.automationcore.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public final class UserLicense {
    public String id;
    @SerializedName("packagename")
    public String packageName;
    @SerializedName("paiddate")
    public Date paidDate;
    @SerializedName("expireddate")
    public Date expiredDate;
    @SerializedName("deviceidentifier")
    public String deviceIdentifier;
    @SerializedName("firstrundate")
    public Date firstRunDate;
    @SerializedName("lastseen")
    public Date lastSeen;
}
