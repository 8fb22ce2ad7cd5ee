/*
 * Caches the views of one read-only ingredient row so an adapter can fill them without searching
 * the row layout again. The constructor looks up each widget once by id and also keeps the row
 * position passed by the caller. Every field is public and is set only in the constructor.
 */
package it.paco.receipecost.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.paco.receipecost.R;

/**
 * ViewHolder used to display ingredient details
 * 
 */
public class IngredientViewHolder extends RecyclerView.ViewHolder {
	public TextView ingredientName;
	public ImageView deleteImageView;
	public TextView ingredientCurrency; // used to identify ingredient related currency
	public ImageView detailImageView;
	/**
	 * Quantity, measure unit, net quantity, price, cost and deviation are all plain TextViews
	 * here, so this row only displays values.
	 */
	public TextView quantityEt;
	public TextView spinnerQMU;
	public TextView netQuantityEt;
	public TextView netQuantityMSEt;
	public TextView unitPriceEt;
	public TextView unitPriceCurrency; // used to identify unit price related currency
	public TextView spinnerUPMU;
	public TextView incidentCostEt;
	public TextView deviationEt;
	
	/**
	 * Boxed copy of the constructor's int position, so it is never null after construction.
	 */
	public Integer pos;

	public IngredientViewHolder(View myViewIngredient, int pos) {
		super(myViewIngredient);
		// Each cast expects the layout to hold a widget of that type under the id: another class
		// throws ClassCastException, and an absent id leaves the field null.
		ingredientName = (TextView) myViewIngredient.findViewById(R.id.ingredent_name);
		deleteImageView = (ImageView) myViewIngredient.findViewById(R.id.deleteIngredient);
		ingredientCurrency = (TextView) myViewIngredient.findViewById(R.id.ingredientcurrency);
		detailImageView = (ImageView) myViewIngredient.findViewById(R.id.showDetailIv);
		quantityEt = (TextView) myViewIngredient.findViewById(R.id.quantity);
		spinnerQMU = (TextView) myViewIngredient.findViewById(R.id.quantitymeasureunit);
		netQuantityEt = (TextView) myViewIngredient.findViewById(R.id.netquantity);
		netQuantityMSEt = (TextView) myViewIngredient.findViewById(R.id.netquantitymeasureunit);
		unitPriceEt = (TextView) myViewIngredient.findViewById(R.id.unitprice);
		unitPriceCurrency = (TextView) myViewIngredient.findViewById(R.id.unitpricecurrency);
		spinnerUPMU = (TextView) myViewIngredient.findViewById(R.id.unitpricemeasureunit);
		incidentCostEt = (TextView) myViewIngredient.findViewById(R.id.incidentcost);
		deviationEt = (TextView) myViewIngredient.findViewById(R.id.deviation);	
		
		this.pos = pos;
	}
}
