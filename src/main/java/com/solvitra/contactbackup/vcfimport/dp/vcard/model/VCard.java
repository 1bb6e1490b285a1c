package com.solvitra.contactbackup.vcfimport.dp.vcard.model;

/**
 * One entry of the design picker; the view type (0 to 9) names the card layout.
 */
public class VCard {
    private final int viewType;

    public VCard(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
