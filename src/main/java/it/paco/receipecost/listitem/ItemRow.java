package it.paco.receipecost.listitem;

/**
 * One row of an ItemGroup; it holds no state.
 */
public class ItemRow {
}
