package it.paco.receipecost.holder;

import android.view.View;

/**
 * Listener interface used for item click recycle view  
 */
public interface OnRecyclerViewItemClickListener<Model> {
	/**
	 * Passes the clicked view together with its bound model.
	 */
	public void onItemClick(View v, Model model);
}
