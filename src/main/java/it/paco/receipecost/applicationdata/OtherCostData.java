/*
 * Holds the extra costs of a recipe: a fixed cost as a BigDecimal and manpower and energy costs as
 * Float, with an id that only a constructor can set.
 */
package it.paco.receipecost.applicationdata;

import java.io.Serializable;
import java.math.BigDecimal;

public class OtherCostData implements Serializable {
    private Long id;
    private BigDecimal fixedCost;
    private Float manpowerCost;
    private Float energyCost;

    public OtherCostData() {
    }

    /**
     * Leaves the id null.
     */
    public OtherCostData(BigDecimal fixedCost, Float manpowerCost, Float energyCost) {
        this.fixedCost = fixedCost;
        this.manpowerCost = manpowerCost;
        this.energyCost = energyCost;
    }

    public OtherCostData(Long id, BigDecimal fixedCost, Float manpowerCost, Float energyCost) {
        this.id = id;
        this.fixedCost = fixedCost;
        this.manpowerCost = manpowerCost;
        this.energyCost = energyCost;
    }

    public BigDecimal getFixedCost() {
        return fixedCost;
    }

    public void setFixedCost(BigDecimal fixedCost) {
        this.fixedCost = fixedCost;
    }

    public Float getManpowerCost() {
        return manpowerCost;
    }

    public void setManpowerCost(Float manpowerCost) {
        this.manpowerCost = manpowerCost;
    }

    public Float getEnergyCost() {
        return energyCost;
    }

    public void setEnergyCost(Float energyCost) {
        this.energyCost = energyCost;
    }

    /**
     * Only manpower and energy count; a fixed cost or an id alone leaves this false, and
     * ReceipeData.setOtherCostData(GenericCost) fills the fixed cost with zero.
     */
    public boolean isUsed() {
        return manpowerCost != null || energyCost != null;
    }

    public Long getId() {
        return id;
    }
}
