package it.paco.receipecost.holder;

/**
 * Generic ViewModel used for MVVM implementation
 * 
 */
public class ViewModel {
	/**
	 * Defaults to 0 until a subclass constructor sets it.
	 */
	public long id; // identifier of the element
}
