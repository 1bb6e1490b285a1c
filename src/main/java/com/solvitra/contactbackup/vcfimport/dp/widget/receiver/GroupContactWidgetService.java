package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GroupContactWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // One factory per bound intent; the factory lists the contacts of the intent's widget id.
        return new GroupContactRemoteViewsFactory(getApplicationContext(), intent);
    }
}
