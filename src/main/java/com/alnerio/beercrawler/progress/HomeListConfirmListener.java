/*
 * Positive button of a confirmation dialog. It finishes the check-in, removes the checked pub from
 * the user data, has the activity check in and save, then reloads the list.
 */
package com.alnerio.beercrawler.progress;

import android.content.DialogInterface;

import com.alnerio.beercrawler.ProgressMainActivity;

class HomeListConfirmListener implements DialogInterface.OnClickListener {

    final HomeListFragment fragment;

    HomeListConfirmListener(HomeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        fragment.finishCheckIn();
        fragment.progressData.userData.removePub(fragment.checkedPubId);
        // Reset only after removePub has read the id.
        fragment.checkedPubId = -1;
        ((ProgressMainActivity) fragment.getActivity()).checkInAndSave();
        fragment.reloadList();
    }
}
