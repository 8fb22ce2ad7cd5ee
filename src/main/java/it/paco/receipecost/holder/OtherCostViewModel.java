package it.paco.receipecost.holder;

/**
 * ViewModel used for other costs fields
 * 
 */
public class OtherCostViewModel extends ViewModel {
	public Float rfmcEt; // receipe footer man power cost
	public Float rfecEt; // receipe footer energy cost
	
	/**
	 * Leaves both costs null and id at 0.
	 */
	public OtherCostViewModel() {}
	
	public OtherCostViewModel(Float rfmcEt, Float rfecEt) {
		this.rfmcEt = rfmcEt;
		this.rfecEt = rfecEt;
	}
}
