/*
 * Holds the chosen currency code, symbol and exchange rate and the set of selected measure units.
 * The no-argument constructor and clearAll start from an empty TreeSet, so the units stay sorted
 * and free of duplicates; the other constructor and the setter store whatever set they are given.
 */
package it.paco.receipecost.applicationdata;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class SettingsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String currencySelectedCode;
    private String currencySelectedSymbol;
    /**
     * Boxed, so null marks a rate that was never set, which isUsed relies on.
     */
    private Float currencyExchangeRate;
    private Set<String> selectedMeasureList;

    //region constructor
    public SettingsData() {
        this.selectedMeasureList = new TreeSet<>();
    }

    /**
     * Keeps the given set as it is; isUsed calls isEmpty on it, so it must not be null.
     */
    public SettingsData(String currencySelectedCode, String currencySelectedSymbol, Float currencyExchangeRate, Set<String> selectedMeasureList) {
        this.currencySelectedCode = currencySelectedCode;
        this.currencySelectedSymbol = currencySelectedSymbol;
        this.currencyExchangeRate = currencyExchangeRate;
        this.selectedMeasureList = selectedMeasureList;
    }
    //endregion

    //region Clear
    public void clearAll() {
        currencySelectedCode = null;
        currencySelectedSymbol = null;
        currencyExchangeRate = null;
        // A new set, so a set obtained earlier from the getter keeps its entries.
        selectedMeasureList = new TreeSet<>();
    }

    /**
     * True once any currency value is set or at least one unit is selected.
     */
    public boolean isUsed() {
        return currencySelectedCode != null || currencySelectedSymbol != null || currencyExchangeRate != null || !selectedMeasureList.isEmpty() ;
    }
    //endregion

    //region getter & setter
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCurrencySelectedCode() {
        return currencySelectedCode;
    }

    public void setCurrencySelectedCode(String currencySelectedCode) {
        this.currencySelectedCode = currencySelectedCode;
    }

    public String getCurrencySelectedSymbol() {
        return currencySelectedSymbol;
    }

    public void setCurrencySelectedSymbol(String currencySelectedSymbol) {
        this.currencySelectedSymbol = currencySelectedSymbol;
    }

    public Float getCurrencyExchangeRate() {
        return currencyExchangeRate;
    }

    public void setCurrencyExchangeRate(Float currencyExchangeRate) {
        this.currencyExchangeRate = currencyExchangeRate;
    }

    public Set<String> getSelectedMeasureList() {
        return selectedMeasureList;
    }

    public void setSelectedMeasureList(Set<String> selectedMeasureList) {
        this.selectedMeasureList = selectedMeasureList;
    }
    //endregion
}
