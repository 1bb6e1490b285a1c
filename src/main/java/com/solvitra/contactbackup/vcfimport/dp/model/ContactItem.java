package com.solvitra.contactbackup.vcfimport.dp.model;

import ezvcard.VCard;

/**
 * One row of a vCard list: ID_ is its index in MasterContactList, CHOICE whether it is selected.
 */
public class ContactItem {
    public int ID_;
    public VCard VCARD;
    public boolean CHOICE;
}
