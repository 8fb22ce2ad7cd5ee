/*
 * Callback for changing the toolbar's menu, title and logo, and for closing a view.
 */
package it.paco.receipecost.listener;

import android.view.View;

public interface ToolbarMenuListener {
    void changeMenuStructure(int newMenuBits,String newTitle,int newLogo);
    void closeElement(View image);
}
