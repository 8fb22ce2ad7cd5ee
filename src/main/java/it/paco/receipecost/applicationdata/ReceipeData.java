/*
 * Holds the recipe being edited: its id, name, dish type, time, cost, servings and photo path, its
 * OtherCostData, and a TreeMap from position to IngredientData. Rows come in through the
 * addIngredient methods and are replaced through modIngredient, which finds a row by its id; the
 * ids come from a counter that getNextIngredientId advances and resetIngredientId sets back. Only
 * the no-argument constructor creates the cost holder and the map; the other constructors leave
 * them null, and the ingredient methods create the map when needed. isUsed and isToSave tell
 * whether the draft holds anything, and clearAll empties it.
 */
package it.paco.receipecost.applicationdata;

import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.holder.IngredientViewModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class ReceipeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long receipeId;
    private String receipeName;
    private String receipeType;
    private Integer receipeTime;
    private Float receipeCost;
    private Integer receipeServings;
    private OtherCostData otherCostData;
    private String receipePhotoPath;

    /**
     * The last ingredient id handed out; -1 means none yet, so the next call returns 0.
     */
    private int ingredientId = -1;

    private Map<Integer,IngredientData> ingredientDataList;
    private String receipeNameFilter;
    /**
     * An index into the ingredient map, checked against its size by getCurrentSelectedIngredient;
     * it starts at 0.
     */
    private int currentIngredentiSelected;





    public ReceipeData(){
        this.otherCostData = new OtherCostData();
        this.ingredientDataList = new TreeMap<>();
    }
    /**
     * Copies the stored recipe's fields, mapping the dish code to receipeType; the ingredient map
     * and the other costs stay null until they are set.
     */
    public ReceipeData(Receipe receipe){
        this.receipeId = receipe.getId();
        this.receipeName = receipe.getName();
        this.receipeType = receipe.getDishCode();
        this.receipeTime = receipe.getPreparationTime();
        this.receipeCost = receipe.getReceipeCost();
        this.receipeServings = receipe.getReceipeServings();
        this.receipePhotoPath= receipe.getImagePath();
    }

    public ReceipeData(Long id) {
        this.receipeId = id;
    }

    public ReceipeData(Long id, String receipeName, String receipeType, Integer receipeTime, Float receipeCost, Integer receipeServings, String receipePhotoPath) {
        this.receipeId = id;
        this.receipeName = receipeName;
        this.receipeType = receipeType;
        this.receipeTime = receipeTime;
        this.receipeCost = receipeCost;
        this.receipeServings = receipeServings;
        this.receipePhotoPath = receipePhotoPath;
    }

    public ReceipeData(String receipeName, String receipeType, Integer receipeTime, Float receipeCost, Integer receipeServings) {
        this.receipeName = receipeName;
        this.receipeType = receipeType;
        this.receipeTime = receipeTime;
        this.receipeCost = receipeCost;
        this.receipeServings = receipeServings;
    }
    public String getReceipeName() {
        return receipeName;
    }

    public void setReceipeName(String receipeName) {
        this.receipeName = receipeName;
    }

    public String getReceipeType() {
        return receipeType;
    }

    public void setReceipeType(String receipeType) {
        this.receipeType = receipeType;
    }

    public Integer getReceipeTime() {
        return receipeTime;
    }

    public void setReceipeTime(Integer receipeTime) {
        this.receipeTime = receipeTime;
    }

    public Float getReceipeCost() {
        return receipeCost;
    }

    public void setReceipeCost(Float receipeCost) {
        this.receipeCost = receipeCost;
    }

    public Integer getReceipeServings() {
        return receipeServings;
    }

    public void setReceipeServings(Integer receipeServings) {
        this.receipeServings = receipeServings;
    }

    public OtherCostData getOtherCostData() {
        return otherCostData;
    }

    public void setOtherCostData(OtherCostData otherCostData) {
        this.otherCostData = otherCostData;
    }

    public void setOtherCostData(GenericCost genericCost) {
        // Takes the id and the manpower and energy costs from the GenericCost, and sets the fixed
        // cost to zero instead of reading one.
        this.otherCostData = new OtherCostData(genericCost.getId(), BigDecimal.ZERO, genericCost.getManpowerCost(), genericCost.getEnergyCost());
    }

    public Map<Integer, IngredientData> getIngredientDataList() {
        return ingredientDataList;
    }

    public void setIngredientDataList(Map<Integer, IngredientData> ingredientDataList) {
        this.ingredientDataList = ingredientDataList;
    }

    /**
     * Clears the descriptive fields and puts in a new OtherCostData and a new map; the id,
     * servings, photo path, name filter, selection and id counter keep their values.
     */
    public void clearAll() {
        receipeName = null;
        receipeType = null;
        receipeTime = null;
        receipeCost = null;
        otherCostData = new OtherCostData();
        ingredientDataList = new TreeMap<>();
    }

    /**
     * Reads otherCostData and the map without a null check, so both must exist, as they do after
     * the no-argument constructor or clearAll; the name alone does not count.
     */
    public boolean isUsed() {
        return receipeType != null || receipeTime != null || receipeCost != null || otherCostData.isUsed() || !ingredientDataList.isEmpty();
    }

    public void addIngredient(int pos, int id) {
        if (this.ingredientDataList==null) {
            this.ingredientDataList = new TreeMap<>();
        }
        this.ingredientDataList.put(pos, new IngredientData((long) id));
    }

    public void addIngredient(IngredientData ingredientData) {
        if (this.ingredientDataList==null) {
            this.ingredientDataList = new TreeMap<>();
        }
        // The id is overwritten with the next ingredient id, which no other row of the recipe
        // has, so modIngredient finds this row; it is stored under the key size.
        ingredientData.setId(getNextIngredientId());
        this.ingredientDataList.put(this.ingredientDataList.size(), ingredientData);
    }

    public int modIngredient(IngredientData ingredientData) {
        if (this.ingredientDataList==null) {
            this.ingredientDataList = new TreeMap<>();
        }
        int pos = -1;
        // Scans keys 0 to size minus 1 and stops at the first row with an equal id; with rows {0:
        // id 3, 1: id 5}, a row with id 5 replaces key 1 and 1 is returned.
        for (int i = 0; i < this.ingredientDataList.size() && pos==-1; i++) {
            if ( this.ingredientDataList.get(i).getId()==ingredientData.getId()){
                pos = i;
            }
        }
        // When no row matches, nothing is stored and -1 is returned.
        if (pos != -1) {
            this.ingredientDataList.put(pos, ingredientData);
        }
        return pos;
    }

    public void addIngredient(int pos, IngredientViewModel ingredientViewModel) {
        if (this.ingredientDataList==null) {
            this.ingredientDataList = new TreeMap<>();
        }
        // Carries over the cost already stored at pos, so a row must exist there; every other
        // value comes from the view model.
        this.ingredientDataList.put(pos, new IngredientData(ingredientViewModel.id, ingredientViewModel.ingredientName, this.ingredientDataList.get(pos).getIngredientCost(), ingredientViewModel.ingredientCurrency, ingredientViewModel.quantityEt, ingredientViewModel.spinnerQMU, ingredientViewModel.unitPriceEt, ingredientViewModel.spinnerUPMU, ingredientViewModel.unitPriceEt, ingredientViewModel.incidentCostEt, ingredientViewModel.deviationEt));
    }

    public IngredientData getIngredientAt(int pos) {
        return this.ingredientDataList.get(pos);
    }

    public IngredientData getCurrentSelectedIngredient() {
        // Returns null when the index is negative or at or past the size, so even index 0 gives
        // null when there are no rows.
        if (currentIngredentiSelected > -1 && currentIngredentiSelected < this.ingredientDataList.size())
            return this.ingredientDataList.get(currentIngredentiSelected);
        else
            return null;
    }

    public int getCurrentIngredentiSelected() {
        return currentIngredentiSelected;
    }

    public void setCurrentIngredentiSelected(int currentIngredentiSelected) {
        this.currentIngredentiSelected = currentIngredentiSelected;
    }

    /**
     * Pre-increments, so after resetIngredientId the calls return 0, 1, 2 in turn.
     */
    public int getNextIngredientId() {
        return ++ingredientId;
    }

    /**
     * Sets the last id handed out, so the next call returns val plus 1; for example, val 4 gives
     * 5.
     */
    public void setNextIngredientId(int val) {
        ingredientId = val;
    }

    public void resetIngredientId() {
        ingredientId = -1;
    }

    public Long getReceipeId() {
        return receipeId;
    }

    public String getReceipePhotoPath() {
        return receipePhotoPath;
    }

    public void setReceipePhotoPath(String receipePhotoPath) {
        this.receipePhotoPath = receipePhotoPath;
    }

    public String getReceipeNameFilter() {
        return receipeNameFilter;
    }

    public void setReceipeNameFilter(String receipeNameFilter) {
        this.receipeNameFilter = receipeNameFilter;
    }

    public boolean isToSave() {
        // Unlike isUsed, the id, name and servings count here, and both the map and otherCostData
        // are checked for null first.
        return receipeId != null || receipeName != null || receipeTime != null || receipeServings != null || (ingredientDataList != null && !ingredientDataList.isEmpty()) || (otherCostData != null && otherCostData.isUsed());
    }

}
