/*
 * Mutable holder that groups one ItemHeader with a list of ItemRow entries and a lineDivider flag.
 * The getters return the stored references, so callers share the row list rather than receiving a
 * copy.
 */
package it.paco.receipecost.listitem;

import java.util.List;

public class ItemGroup {
    private ItemHeader itemHeader;
    private List<ItemRow> itemRows;
    private boolean lineDivider;

    public boolean isLineDivider() {
        return lineDivider;
    }

    public void setLineDivider(boolean lineDivider) {
        this.lineDivider = lineDivider;
    }

    public ItemHeader getItemHeader() {
        return itemHeader;
    }

    public void setItemHeader(ItemHeader itemHeader) {
        this.itemHeader = itemHeader;
    }

    public List<ItemRow> getItemRows() {
        return itemRows;
    }

    public void setItemRows(List<ItemRow> itemRows) {
        this.itemRows = itemRows;
    }
}
