/*
 * Holds one contact's name, photo URI, phone number and phone type, set only in the constructor.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.model;

public class Contact {
    private String name;
    private String photoUri;
    private String phoneNumber;
    private String phoneType;

    public Contact(String name, String photoUri, String phoneNumber, String phoneType) {
        this.name = name;
        this.photoUri = photoUri;
        this.phoneNumber = phoneNumber;
        this.phoneType = phoneType;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    /**
     * Joins type and number with a colon, e.g. "Mobile" and "555" give "Mobile: 555"; a null part
     * prints as "null".
     */
    public String getFormattedPhone() {
        return phoneType + ": " + phoneNumber;
    }
}
