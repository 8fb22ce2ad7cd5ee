/*
 * Caches the widgets of one editable ingredient row. Name, quantity, unit price and deviation are
 * EditTexts and the two measure units are Spinners, while the currency labels and incident cost
 * stay display-only TextViews. The constructor finds each widget once by id and keeps the caller's
 * position.
 */
package it.paco.receipecost.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import it.paco.receipecost.R;

/**
 * ViewHolder to display ingredient details useful for editing 
 * 
 */
public class IngredientViewHolderEditable extends RecyclerView.ViewHolder {
	public EditText ingredientName;
	public ImageView deleteImageView;
	public TextView ingredientCurrency; // used to identify ingredient related currency
	public ImageView detailImageView;
	public EditText quantityEt;
	/**
	 * This is a Spinner here, while the read-only holder casts the same id to a TextView, so each
	 * row layout must declare the type its holder expects.
	 */
	public Spinner spinnerQMU;
	public EditText unitPriceEt;
	public TextView unitPriceCurrency; // used to identify unit price related currency
	public Spinner spinnerUPMU;
	public TextView incidentCostEt;
	public EditText deviationEt;

	public Integer pos;

	public IngredientViewHolderEditable(View myViewIngredient, int pos) {
		super(myViewIngredient);
		// A widget of another class under any of these ids makes its cast throw
		// ClassCastException.
		ingredientName = (EditText) myViewIngredient.findViewById(R.id.ingredent_name);
		deleteImageView = (ImageView) myViewIngredient.findViewById(R.id.deleteIngredient);
		ingredientCurrency = (TextView) myViewIngredient.findViewById(R.id.ingredientcurrency);
		detailImageView = (ImageView) myViewIngredient.findViewById(R.id.showDetailIv);
		quantityEt = (EditText) myViewIngredient.findViewById(R.id.quantity);
		spinnerQMU = (Spinner) myViewIngredient.findViewById(R.id.quantitymeasureunit);
		unitPriceEt = (EditText) myViewIngredient.findViewById(R.id.unitprice);
		unitPriceCurrency = (TextView) myViewIngredient.findViewById(R.id.unitpricecurrency);
		spinnerUPMU = (Spinner) myViewIngredient.findViewById(R.id.unitpricemeasureunit);
		incidentCostEt = (TextView) myViewIngredient.findViewById(R.id.incidentcost);
		deviationEt = (EditText) myViewIngredient.findViewById(R.id.deviation);
		
		this.pos = pos;
	}
}
