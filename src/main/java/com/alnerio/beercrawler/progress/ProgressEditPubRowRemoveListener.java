/*
 * Removes the table row holding the clicked button, plus its entries in drinkNames and drinkSizes,
 * then updates the empty label.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;
import android.widget.TableRow;

class ProgressEditPubRowRemoveListener implements View.OnClickListener {

    final ProgressEditPubActivity activity;

    ProgressEditPubRowRemoveListener(ProgressEditPubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TableRow toDelete = (TableRow) view.getParent();
        // Row i must match entry i of both lists. The index is read before removeView, because
        // indexOfChild returns -1 once the row is gone.
        int index = activity.drinkTable.indexOfChild(toDelete);
        activity.drinkTable.removeView(toDelete);
        activity.pubData.drinkNames.remove(index);
        activity.pubData.drinkSizes.remove(index);
        activity.updateEmptyLabel();
    }
}
