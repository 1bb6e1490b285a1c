package com.solvitra.contactbackup.vcfimport.dp.cache;

import com.solvitra.contactbackup.vcfimport.dp.model.ContactItem;

import java.util.ArrayList;

/**
 * The rows on screen: the master list, or the result of a search.
 */
public class ManipulationContactList {
    private static final ManipulationContactList INSTANCE = new ManipulationContactList();
    public ArrayList<ContactItem> contacts = new ArrayList<>();

    public static ManipulationContactList instance() {
        return INSTANCE;
    }
}
