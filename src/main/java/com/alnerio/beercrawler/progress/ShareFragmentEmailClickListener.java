/*
 * On click, builds the report from progressData and chat and opens a chooser of apps that handle
 * ACTION_SEND, with the crawl name in the subject.
 */
package com.alnerio.beercrawler.progress;

import android.content.Intent;
import android.text.Html;
import android.view.View;

class ShareFragmentEmailClickListener implements View.OnClickListener {

    final ShareFragment fragment;

    ShareFragmentEmailClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String bodyText = fragment.progressData.buildReport(fragment.getActivity(), fragment.chat);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.crawlData.crawlName + " Beer Crawler Report");
        // fromHtml turns the HTML report into a Spanned, so the extra carries styled text rather
        // than raw tags.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyText));
        fragment.startActivity(Intent.createChooser(emailIntent, "Email:"));
    }
}
