package it.paco.receipecost.fragment;

import it.paco.receipecost.db.DbManager;

/**
 * Interface that defines all methods / events that can be managed by detail fragments (recipe and menu).
 * 
 */
public interface IFragmentDetail extends IFragment {
	/**
	 * Save and delete take the database manager from the caller.
	 */
	public abstract void saveElement(DbManager db);
	public abstract void delElement(DbManager db);
	public abstract void addElement();
	public abstract void updateReceipeCost();
	public abstract void updateIngredientList();
	/**
	 * The overload takes the position of the selected ingredient item.
	 */
	public abstract void updateIngredientList(int selectedIngredientRecipeItemPos);
	public abstract void changePhoto(String path);	
}
