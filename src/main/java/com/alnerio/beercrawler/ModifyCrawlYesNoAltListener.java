package com.alnerio.beercrawler;

import android.content.DialogInterface;

class ModifyCrawlYesNoAltListener implements DialogInterface.OnClickListener {
    final ModifyCrawlActivity activity;
    final boolean flag;

    ModifyCrawlYesNoAltListener(ModifyCrawlActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.handleDrinkItem(which, flag);
    }
}
