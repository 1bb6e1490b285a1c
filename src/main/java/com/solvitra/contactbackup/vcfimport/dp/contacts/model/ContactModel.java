/*
 * Plain holder for one contact's details in public, mutable fields; ContactAdapter reads only
 * name, phone and photoUri.
 */
package com.solvitra.contactbackup.vcfimport.dp.contacts.model;

public class ContactModel {
    public String name, phone,photoUri,lookupUri,address,email;
    public long contactId;

    public ContactModel(String name, String phone, String photoUri, String lookupUri, String address, long contactId, String email) {
        this.name = name;
        this.phone = phone;
        this.photoUri = photoUri;
        this.lookupUri = lookupUri;
        this.address = address;
        this.contactId = contactId;
        this.email = email;
    }
}
