/*
 * Receives a selected menu item, either by integer id with its data or by string id with a menu
 * id.
 */
package com.alriria.gui;

import android.view.View;

public interface MenuListSelectionInterface {
	public void onMenuListItemSelected(View menuItemContainer,
			                           int itemId, MenuItemData menuItemData);
	public void onMenuListItemSelected(View menuItemContainer,
									   String stringId,
									   String menuId);
}
