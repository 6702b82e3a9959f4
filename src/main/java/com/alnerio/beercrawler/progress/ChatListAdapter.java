/*
 * Shows each chat line in ChatListFragment's list as a plain TextView. Each item is treated as a
 * CharSequence and passed twice through ChatListFragment.applySpansBetween, so text between
 * markers gets style and color spans.
 */
package com.alnerio.beercrawler.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ChatListAdapter extends ArrayAdapter {
    final ChatListFragment fragment;

    ChatListAdapter(ChatListFragment fragment, Context context, int viewId, List items) {
        super(context, viewId, items);
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position reports disabled, so tapping a chat line does nothing and never
        // highlights it.
        return false;
    }

    // Text between "@@" markers is bold italic and colored, text between "##" markers is colored.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new TextView is built on each call, so no row carries spans
        // left over from another item.
        TextView view = new TextView(this.getContext());
        CharSequence text = (CharSequence)this.getItem(position);

        text = ChatListFragment.applySpansBetween(text, "@@", new StyleSpan(Typeface.BOLD_ITALIC),
                new ForegroundColorSpan(0xFF00D1D1));
        text = ChatListFragment.applySpansBetween(text, "##",
                new CharacterStyle[]{new ForegroundColorSpan(0xFF00D1D1)});

        view.setText(text);
        return view;
    }
}
