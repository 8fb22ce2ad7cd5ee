/*
 * Empty class; ItemGroup uses it only as the type of its header.
 */
package it.paco.receipecost.listitem;

public class ItemHeader {
}
