// Stand-in for Play Billing (see README): it answers unpaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's purchase. The stand-in client never hands one out: nothing is bought.
 */
public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private Purchase() {
    }

    public int getPurchaseState() {
        return PurchaseState.UNSPECIFIED_STATE;
    }

    public List<String> getProducts() {
        return Collections.emptyList();
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "";
    }
}
