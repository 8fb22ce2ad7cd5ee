/*
 * Wraps one IngredientAdapter row: the inflated view, its view type and an inner holder of the
 * matching kind. The adapter checks the view type before casting that inner holder.
 */
package it.paco.receipecost.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IngredientRowHolder extends RecyclerView.ViewHolder {

    private int viewType;
    private View myView;
    private RecyclerView.ViewHolder viewHolder;

    public IngredientRowHolder(View view, int viewType, RecyclerView.ViewHolder viewHolder) {
        super(view);
        this.viewType = viewType;
        myView = view;
        this.viewHolder = viewHolder;
    }

    public int getViewType() {
        return viewType;
    }

    public View getMyView() {
        return myView;
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

}
