package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the license server's client (not served, and no license server is here). Its
 * tables always refuse: every query answers with no license row. The app's azure_service_url
 * setting points it at this machine.
 */
public class MobileServiceClient {

    public MobileServiceClient(String appUrl, String appKey, Context context) throws MalformedURLException {
        new URL(appUrl);
    }

    public <E> MobileServiceTable<E> getTable(Class<E> type) {
        return new MobileServiceTable<>();
    }
}
