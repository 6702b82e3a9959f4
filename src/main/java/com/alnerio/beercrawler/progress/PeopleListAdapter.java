/*
 * Shows each PeopleListItem as a new TextView built from the item's toString().
 * PeopleListFragment.highlightBetween is used to style marked parts: "##" once with bold italic
 * and color, then "@@" with color only.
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

class PeopleListAdapter extends ArrayAdapter {
    final PeopleListFragment fragment;

    PeopleListAdapter(PeopleListFragment fragment, Context context, int viewId, List items) {
        super(context, viewId, items);
        this.fragment = fragment;
    }

    // Text between "##" markers is bold italic and colored, text between "@@" markers is colored.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call starts from a fresh view with no spans left from
        // another row.
        TextView view = new TextView(this.getContext());
        CharSequence text = ((PeopleListItem) this.getItem(position)).toString();

        text = PeopleListFragment.highlightBetween(text, "##", new StyleSpan(Typeface.BOLD_ITALIC),
                new ForegroundColorSpan(0xFF00D1D1));

        // The "@@" pass runs six times in a row. Each call gets its own ForegroundColorSpan,
        // because setting one span object again moves it rather than adding a second copy.
        for (int i = 0; i < 6; ++i) {
            text = PeopleListFragment.highlightBetween(text, "@@",
                    new CharacterStyle[]{new ForegroundColorSpan(0xFF00D1D1)});
        }
        view.setText(text);
        return view;
    }
}
