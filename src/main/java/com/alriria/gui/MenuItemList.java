/*
 * Keeps menu items both in the order they were added and in a map keyed by integer id. Each
 * addItem overload builds one MenuItemData and stores it in both, and clear empties both together.
 * The list feeds display, while getMenuItem and lockItem look items up through the map.
 */
package com.alriria.gui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItemList {
private List<MenuItemData> menuItemList = new ArrayList<MenuItemData>();
/**
 * Holds one entry per id; adding a second item with an existing id replaces the map entry, though
 * the list keeps both items.
 */
private Map<Integer, MenuItemData> menuItemMap = new HashMap<Integer, MenuItemData>();
	
	public void addItem(int id, String title) {
		MenuItemData menuItemData = new MenuItemData(id, title);
		menuItemList.add(menuItemData);
		menuItemMap.put(id, menuItemData);
	}
	
	public void addItem(int id, String title, String text) {
	    MenuItemData menuItemData = new MenuItemData(id, title, text);
        menuItemList.add(menuItemData);
        menuItemMap.put(id, menuItemData);
	}
	
	public void addItem(int id, String title, String text, Bitmap image) {
        MenuItemData menuItemData = new MenuItemData(id, title, text, image);
        menuItemList.add(menuItemData);
        menuItemMap.put(id, menuItemData);
	}
	
	public void addItem(int id, String title, String text, String imageFilename) {
        MenuItemData menuItemData = new MenuItemData(id, title, text, imageFilename);
        menuItemList.add(menuItemData);
        menuItemMap.put(id, menuItemData);
	}
	
	/**
	 * Returns the live list, not a copy, so later addItem and clear calls show through it.
	 */
	public List<MenuItemData> getList() {
		return menuItemList;
	}
	
    /**
     * Empties the list and the id map, so getMenuItem and lockItem no longer find cleared items.
     */
    public void clear() {
    	menuItemList.clear();
    	menuItemMap.clear();
    }
    
    public int size() {
    	return menuItemList.size();
    }

	public MenuItemData getMenuItem(int id) {
		return menuItemMap.get(id);
	}
	
	/**
	 * Returns false and changes nothing when no item has this id; otherwise sets the flag and
	 * returns true.
	 */
	public boolean lockItem(int id, boolean locked) {
		boolean success = false;
		MenuItemData menuItem = getMenuItem(id);
		if (menuItem != null) {
			menuItem.setLocked(locked);
			success = true;
		}
		return success;
	}
}
