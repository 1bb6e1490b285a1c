/*
 * Spinner that reports every selection through its listener, including picking the item already
 * chosen, which the base spinner passes over without a callback. Both setSelection overloads
 * record whether the position is unchanged, delegate, and then call the listener themselves for
 * that case.
 */
package com.solvitra.contactbackup.vcfimport.dp.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Also notifies the listener when the already selected item is picked again.
    @Override
    public void setSelection(int position, boolean animate) {
        // Checked before super runs, because afterwards the position always equals the requested
        // one and every call would look like a repeat.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
