/*
 * Carries one group's name, set once at construction, as read by getAllGroupModels.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.model;

public class GroupModel {
    private final String name;

    public GroupModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
