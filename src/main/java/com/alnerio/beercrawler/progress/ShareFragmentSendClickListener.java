/*
 * On click, posts the fragment's shareMessage through ProgressMainActivity.postToWall, passing the
 * post button's id.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;

import com.alnerio.beercrawler.ProgressMainActivity;
import com.alnerio.beercrawler.R;

class ShareFragmentSendClickListener implements View.OnClickListener {

    final ShareFragment fragment;

    ShareFragmentSendClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // An empty message posts nothing, so the click has no effect.
        if (fragment.shareMessage.length() > 0) {
            ((ProgressMainActivity)fragment.getActivity()).postToWall(
                    R.id.fb_post_button, fragment.shareMessage);
        }
    }
}
