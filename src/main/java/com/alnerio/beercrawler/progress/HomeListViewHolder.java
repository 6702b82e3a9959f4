/*
 * Holds the child views of one home list row: photo, icon, date, name, address and drink count,
 * plus edit, share and delete buttons.
 */
package com.alnerio.beercrawler.progress;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class HomeListViewHolder {
    ImageButton editButton;
    ImageView photoView;
    TextView dateView;
    TextView nameView;
    TextView addressView;
    ImageView iconView;
    TextView drinkCountView;
    ImageButton shareButton;
    ImageButton deleteButton;
}
