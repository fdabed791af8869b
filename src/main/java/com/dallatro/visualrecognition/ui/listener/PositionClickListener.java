/*
 * Click listener bound to one fixed position. Each click passes that position and the clicked view
 * to an ItemClickCallback, so one callback can serve many list items.
 */
package com.dallatro.visualrecognition.ui.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    final ItemClickCallback listener;
    final int position;

    public PositionClickListener(ItemClickCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(position, v);
    }

    public interface ItemClickCallback {

        void onItemClick(int position, View v);
    }
}
