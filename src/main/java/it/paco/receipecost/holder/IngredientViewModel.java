/*
 * Carries one ingredient row's values as public fields for binding to the row views. Numbers are
 * nullable Floats, so an empty value can be held as null. The short constructor sets only the id
 * and focus flag and leaves every other field null, while the full one copies each argument.
 */
package it.paco.receipecost.holder;

/**
 * ViewModel used for MVVM implementation
 * 
 */
public class IngredientViewModel extends ViewModel {
	public String ingredientName;
	public String deleteImageView;
	public String ingredientCurrency;
	public String detailImageView;
	public Float quantityEt;
	public String spinnerQMU;
	public Float unitPriceEt;
	public String unitPriceCurrency;
	public String spinnerUPMU;
	public Float incidentCostEt;
	public Float deviationEt;
	public Float ingredientCost; // not a component of ingredient but summarized
	/**
	 * This is a primitive boolean, so it can never be null, and both constructors set it
	 * explicitly.
	 */
	public boolean isFocusActive;
	
	public IngredientViewModel(long id, boolean isFocusActive) {
		// sets id and isFocusActive attribute only
		this.id = id;
		this.isFocusActive = isFocusActive;
	}

	public IngredientViewModel(long id, String ingredientName, String deleteImageView, String ingredientCurrency, String detailImageView,
			Float quantityEt, String spinnerQMU, Float unitPriceEt, String unitPriceCurrency,
			String spinnerUPMU, Float incidentCostEt, Float deviationEt, Float ingredientCost, boolean isFocusActive) {
		// id is the field inherited from ViewModel.
		this.id = id;
		this.ingredientName = ingredientName;
		this.deleteImageView = deleteImageView;
		this.ingredientCurrency = ingredientCurrency;
		this.detailImageView = detailImageView;
		this.quantityEt= quantityEt;
		this.spinnerQMU = spinnerQMU;
		this.unitPriceEt = unitPriceEt;
		this.unitPriceCurrency = unitPriceCurrency;
		this.spinnerUPMU = spinnerUPMU;
		this.incidentCostEt = incidentCostEt;
		this.deviationEt = deviationEt;
		this.ingredientCost = ingredientCost;
		this.isFocusActive = isFocusActive;
	}
}
