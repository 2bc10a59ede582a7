package com.mivodex.app;

/* this class is used to store the mobile number on which we have to increase the search count
*/
public class isSearchCountToBeUpdated {
    /**
     * Static, so one value is shared across the app and stays null until assigned.
     */
    public static String numbertobeupdated;
}
