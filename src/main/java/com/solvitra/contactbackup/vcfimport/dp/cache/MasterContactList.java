package com.solvitra.contactbackup.vcfimport.dp.cache;

import com.solvitra.contactbackup.vcfimport.dp.model.ContactItem;

import java.util.ArrayList;

/**
 * Every contact of the open list, in display order.
 */
public class MasterContactList {
    private static final MasterContactList INSTANCE = new MasterContactList();
    public ArrayList<ContactItem> contacts = new ArrayList<>();

    public static MasterContactList instance() {
        return INSTANCE;
    }
}
