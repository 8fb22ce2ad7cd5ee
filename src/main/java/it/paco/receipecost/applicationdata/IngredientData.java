/*
 * Carries one ingredient row of a recipe: its name, cost and currency, its quantity and unit price
 * with their measure unit codes, and the figures for quantity price, incidence and deviation.
 * ReceipeData.modIngredient matches on the id to find the row to replace, and
 * ReceipeData.addIngredient overwrites that id with the recipe's next ingredient id.
 */
package it.paco.receipecost.applicationdata;

import java.io.Serializable;
import java.math.BigDecimal;

public class IngredientData implements Serializable {

    private long id;
    /**
     * Public, and set true only by the id-only constructor, which builds an empty row; the full
     * constructor leaves it false.
     */
    public boolean isNew;

    private String ingredientName;
    /**
     * The cost is a BigDecimal while the other amounts are boxed Float, so any of them can be null
     * when a row is only partly filled.
     */
    private BigDecimal ingredientCost;
    private String ingredientCurrency;
    private Float quantity;
    private String quantityMeasureUnitCode;
    private Float unitPrice;
    private String unitPriceMeasureUnitCode;
    private Float quantityPrice;
    private Float incidenceCost;
    private Float deviation;

    /**
     * Builds a blank row with just an id, as ReceipeData.addIngredient(int, int) does with an int
     * widened to long.
     */
    public IngredientData(long id) {
        this.id = id;
        isNew = true;
    }

    /**
     * Stores every value as given, with no check or conversion; ReceipeData uses it to rebuild a
     * row from the view model while keeping the stored cost.
     */
    public IngredientData(long id, String ingredientName, BigDecimal ingredientCost, String ingredientCurrency, Float quantity, String quantityMeasureUnitCode, Float unitPrice, String unitPriceMeasureUnitCode, Float quantityPrice, Float incidenceCost, Float deviation) {
        this.id = id;
        this.ingredientName = ingredientName;
        this.ingredientCost = ingredientCost;
        this.ingredientCurrency = ingredientCurrency;
        this.quantity = quantity;
        this.quantityMeasureUnitCode = quantityMeasureUnitCode;
        this.unitPrice = unitPrice;
        this.unitPriceMeasureUnitCode = unitPriceMeasureUnitCode;
        this.quantityPrice = quantityPrice;
        this.incidenceCost = incidenceCost;
        this.deviation = deviation;
    }

    public long getId() {
        return id;
    }

    /**
     * The id must stay unique within a recipe, because modIngredient replaces the first row whose
     * id is equal.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getIngredientName() {
        return ingredientName;
    }

    public void setIngredientName(String ingredientName) {
        this.ingredientName = ingredientName;
    }

    public BigDecimal getIngredientCost() {
        return ingredientCost;
    }

    public void setIngredientCost(BigDecimal ingredientCost) {
        this.ingredientCost = ingredientCost;
    }

    public String getIngredientCurrency() {
        return ingredientCurrency;
    }

    public void setIngredientCurrency(String ingredientCurrency) {
        this.ingredientCurrency = ingredientCurrency;
    }

    public Float getQuantity() {
        return quantity;
    }

    public void setQuantity(Float quantity) {
        this.quantity = quantity;
    }

    public String getQuantityMeasureUnitCode() {
        return quantityMeasureUnitCode;
    }

    public void setQuantityMeasureUnitCode(String quantityMeasureUnitCode) {
        this.quantityMeasureUnitCode = quantityMeasureUnitCode;
    }

    public Float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getUnitPriceMeasureUnitCode() {
        return unitPriceMeasureUnitCode;
    }

    public void setUnitPriceMeasureUnitCode(String unitPriceMeasureUnitCode) {
        this.unitPriceMeasureUnitCode = unitPriceMeasureUnitCode;
    }

    public Float getQuantityPrice() {
        return quantityPrice;
    }

    public void setQuantityPrice(Float quantityPrice) {
        this.quantityPrice = quantityPrice;
    }

    public Float getIncidenceCost() {
        return incidenceCost;
    }

    public void setIncidenceCost(Float incidenceCost) {
        this.incidenceCost = incidenceCost;
    }

    public Float getDeviation() {
        return deviation;
    }

    public void setDeviation(Float deviation) {
        this.deviation = deviation;
    }
}
