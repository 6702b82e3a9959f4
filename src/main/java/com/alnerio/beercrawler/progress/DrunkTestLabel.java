/*
 * Holds one drunk test label: text and description, both starting empty, and a bounds rectangle
 * starting as an empty RectF.
 */
package com.alnerio.beercrawler.progress;

import android.graphics.RectF;

class DrunkTestLabel {
    final DrunkTestView view;

    public String text;
    public String description;
    public RectF bounds;

    public DrunkTestLabel(DrunkTestView view) {
        this.view = view;
        this.text = "";
        this.description = "";
        this.bounds = new RectF();
    }
}
