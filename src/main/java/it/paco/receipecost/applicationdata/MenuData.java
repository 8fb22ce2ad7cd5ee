/*
 * Holds the menu being edited: its id, name, photo path and cost, a map from position to
 * ReceipeData for its recipes, and the index of the selected recipe. Only the no-argument
 * constructor creates the list and the map; the other constructors leave them null, and the
 * addRecipe methods create the map on first use. isUsed and isToSave decide whether the draft
 * holds anything, and clearAll returns it to an empty state. clone builds a new object around the
 * same list and map, so changes to recipes made through either copy show in both.
 */
package it.paco.receipecost.applicationdata;

import it.paco.receipecost.domain.Menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MenuData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long menuId;
    private String menuName;
    private List<Long> recipeIdList;
    private String menuPhotoPath;
    private Float menuCost;
    private String menuNameFilter;
    private int currentRecipeSelected;

    /**
     * A TreeMap keyed by position, so iteration follows position order; the methods that check
     * bounds against size assume the keys run from 0 to size minus 1.
     */
    private Map<Integer, ReceipeData> recipeDataList;

    public MenuData() {
        recipeIdList = new ArrayList<>();
        recipeDataList = new TreeMap<> ();
    }

    public MenuData(String menuName, Float menuCost) {
        this.menuName = menuName;
        this.menuCost = menuCost;
    }

    public MenuData(Long id, String menuName, Float menuCost, String menuPhotoPath) {
        this.menuId = id;
        this.menuName = menuName;
        this.menuCost = menuCost;
        this.menuPhotoPath = menuPhotoPath;
    }

    public MenuData(Menu menu, Float menuCost) {
        this.menuId = menu.getId();
        this.menuName = menu.getName();
        this.menuCost =  menuCost;
        this.menuPhotoPath = menu.getImagePath();
    }

    public MenuData(Long menuId, String menuName, List<Long> recipeIdList, String menuPhotoPath, Float menuCost, String menuNameFilter, int currentRecipeSelected, Map<Integer, ReceipeData> recipeDataList) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.recipeIdList = recipeIdList;
        this.menuPhotoPath = menuPhotoPath;
        this.menuCost = menuCost;
        this.menuNameFilter = menuNameFilter;
        this.currentRecipeSelected = currentRecipeSelected;
        this.recipeDataList = recipeDataList;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public List<Long> getRecipeIdList() {
        return recipeIdList;
    }

    public void setRecipeIdList(List<Long> recipeIdList) {
        this.recipeIdList = recipeIdList;
    }

    public String getMenuPhotoPath() {
        return menuPhotoPath;
    }

    public void setMenuPhotoPath(String menuPhotoPath) {
        this.menuPhotoPath = menuPhotoPath;
    }

    public Float getMenuCost() {
        return menuCost;
    }

    public void setMenuCost(Float menuCost) {
        this.menuCost = menuCost;
    }

    public String getMenuNameFilter() {
        return menuNameFilter;
    }

    public void setMenuNameFilter(String menuNameFilter) {
        this.menuNameFilter = menuNameFilter;
    }

    public int getCurrentRecipeSelected() {
        return currentRecipeSelected;
    }

    public void setCurrentRecipeSelected(int currentRecipeSelected) {
        this.currentRecipeSelected = currentRecipeSelected;
    }

    public Map<Integer, ReceipeData> getRecipeDataList() {
        return recipeDataList;
    }

    public void setRecipeDataList(Map<Integer, ReceipeData> recipeDataList) {
        this.recipeDataList = recipeDataList;
    }

    /**
     * Empties the name, cost, photo and id and swaps in new collections, so references taken
     * earlier keep the old contents; the name filter and the selected index stay as they were.
     */
    public void clearAll() {
        menuName = null;
        menuCost = null;
        menuPhotoPath = null;
        menuId = null;
        recipeDataList = new TreeMap<> ();
        recipeIdList = new ArrayList<> ();
    }

    /**
     * The id alone does not count here, unlike in isToSave, so a menu that has only an id reports
     * unused.
     */
    public boolean isUsed() {
        return menuName != null || (recipeDataList != null && !recipeDataList.isEmpty());
    }

    public void addRecipe(int pos, int id) {
        if (this.recipeDataList==null) {
            this.recipeDataList = new TreeMap<> ();
        }
        // Puts a new ReceipeData holding only the id at pos, replacing any recipe already there.
        this.recipeDataList.put(pos, new ReceipeData((long) id));
    }

    public void addRecipe(ReceipeData receipeData) {
        if (this.recipeDataList==null) {
            this.recipeDataList = new TreeMap<> ();
        }
        // The key is the current size, so with keys 0 and 1 the recipe lands at 2; this appends
        // only while the keys run from 0 to size minus 1.
        this.recipeDataList.put(this.recipeDataList.size(), receipeData);
    }

    public ReceipeData getRecipeAt(int pos) {
        return this.recipeDataList.get(pos);
    }

    public ReceipeData getCurrentSelectedRecipe() {
        // Returns null for a negative index or for one at or past the size, for example index 3
        // with 3 recipes; the index starts at 0.
        if (currentRecipeSelected > -1 && currentRecipeSelected < this.recipeDataList.size())
            return this.recipeDataList.get(currentRecipeSelected);
        else
            return null;
    }

    public boolean isToSave() {
        return menuId != null || menuName != null || (recipeDataList != null && !recipeDataList.isEmpty());
    }

    @Override
    public MenuData clone()  {
        // Passes the fields themselves, so the new object shares the same list and map rather than
        // copies of them.
        return new MenuData(this.menuId, this.menuName, this.recipeIdList, this.menuPhotoPath, this.menuCost, this.menuNameFilter, this.currentRecipeSelected, this.recipeDataList);

    }
}
