/*
 * Stand-in for the library com.hudomju:swipe-to-dismiss-undo, which no registry serves. Written
 * for this app (it.paco.receipecost) with only the members its fragments call.
 */
package com.hudomju.swipe;

import android.view.View;

/**
 * Receives a tap on a list row: the tapped view inside the row and the row's adapter position.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
