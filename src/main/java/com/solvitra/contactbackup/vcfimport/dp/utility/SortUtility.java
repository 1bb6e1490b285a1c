package com.solvitra.contactbackup.vcfimport.dp.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ezvcard.VCard;
import ezvcard.property.StructuredName;

public class SortUtility {
    /** The name a row shows: the formatted name, else given and family name, else "". */
    public static String getName(VCard card) {
        if (card.getFormattedName() != null && card.getFormattedName().getValue() != null) {
            return card.getFormattedName().getValue();
        }
        StructuredName name = card.getStructuredName();
        if (name == null) {
            return "";
        }
        return ((name.getGiven() != null ? name.getGiven() : "") + " " + (name.getFamily() != null ? name.getFamily() : "")).trim();
    }

    /** A copy of the cards sorted by getName, ignoring case. */
    public static List<VCard> sortContacts(List<VCard> cards) {
        List<VCard> sorted = new ArrayList<>(cards);
        Collections.sort(sorted, new Comparator<VCard>() {
            @Override
            public int compare(VCard a, VCard b) {
                return getName(a).compareToIgnoreCase(getName(b));
            }
        });
        return sorted;
    }
}
