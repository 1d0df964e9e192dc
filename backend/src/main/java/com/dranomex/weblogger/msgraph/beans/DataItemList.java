/*
 * Holds the items of a listing in one list, read through getValue.
 */
package com.dranomex.weblogger.msgraph.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a Microsoft Graph "children" listing: the driveItems of one folder, read with Gson.
 */
public class DataItemList {

    /**
     * Starts as an empty list, so a reply with no value array gives an empty listing instead of
     * null.
     */
    private List<Value> value = new ArrayList<Value>();

    public List<Value> getValue() {
        return value;
    }

}
