/*
 * On click, has the host activity, cast to ProgressMainActivity, open the share editor; any other
 * host makes the cast throw.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;

import com.alnerio.beercrawler.ProgressMainActivity;

class ShareFragmentNavClickListener implements View.OnClickListener {

    final ShareFragment fragment;

    ShareFragmentNavClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((ProgressMainActivity)fragment.getActivity()).openShareEditor();
    }
}
