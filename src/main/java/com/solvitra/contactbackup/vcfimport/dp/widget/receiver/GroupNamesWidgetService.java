/*
 * Hands the widget host a GroupNamesRemoteViewsFactory built from the application context and the
 * list-binding intent.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GroupNamesWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GroupNamesRemoteViewsFactory(
                getApplicationContext(),
                intent
        );
    }
}
