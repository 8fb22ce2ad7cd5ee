/*
 * Holds the two EditTexts of a recipe's other-costs footer, found once by id when the holder is
 * built, so an adapter can read and fill them.
 */
package it.paco.receipecost.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import it.paco.receipecost.R;

/**
 * View holder used for other receipe costs
 * 
 */
public class OtherCostViewHolder extends RecyclerView.ViewHolder {
	public EditText rfmcEt;
	public EditText rfecEt;

	public OtherCostViewHolder(View myViewOtherCost) {
		super(myViewOtherCost);
		rfmcEt = (EditText) myViewOtherCost.findViewById(R.id.receipefootermanpowercost);
		rfecEt = (EditText) myViewOtherCost.findViewById(R.id.receipefooterenergycost);
	}
}
