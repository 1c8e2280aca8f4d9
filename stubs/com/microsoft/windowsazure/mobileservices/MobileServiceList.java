package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;

/**
 * Stand-in for the license client's query result (see MobileServiceClient): a list of rows.
 */
public class MobileServiceList<E> extends ArrayList<E> {
}
