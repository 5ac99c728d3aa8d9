package com.alriria.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alriria.drawdown.R;

import java.util.List;

public class MenuListArrayAdapter extends ArrayAdapter<MenuItemData> {
    private static final String LOG_TAG = "MenuListArrayAdapter";
    
    public MenuListArrayAdapter(Context context, int textViewResourceId,
            List<MenuItemData> objects) {
        // Every constructor passes the same item layout, so each inflated row is a
        // MenuListItemView.
        super(context, textViewResourceId, getItemViewLayoutId(), objects);
    }
    public MenuListArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId, getItemViewLayoutId());
    }
    public MenuListArrayAdapter(Context context, List<MenuItemData> objects) {
        super(context, getItemViewLayoutId(), objects);
    }
    public MenuListArrayAdapter(Context context) {
        super(context, getItemViewLayoutId());
    }
    
    /**
     * Returns a resource ID for the layout to be used for displaying an item
     * @return A resource ID for the item layout
     */
    
    protected static int getItemViewLayoutId() {
        return R.layout.menu_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemData menuItemData = getItem(position);
        MenuListItemView menuItemView = null;
        
        // A recycled view of any other type cannot be reused and is replaced with a fresh
        // inflation.
        if (convertView != null && (convertView instanceof MenuListItemView)) {
            menuItemView = (MenuListItemView)convertView;
            // There's an existing view to use, but it might use the wrong image size
            if (menuItemView.useSmallImage() != menuItemData.useSmallImage()) {
                // A view holding a different image size is thrown away rather than resized, so
                // recycling never mixes small and full image rows.
                menuItemView = recreateView();
            }
        } else {
            menuItemView = recreateView();
        }
        
        // Runs for both reused and new views, so every field of the row is reset from this item.
        menuItemView.setItemData(menuItemData);
        
        return menuItemView;
    }
    
    /**
     * Inflates a new menu list item view
     * @return The newly inflated item view
     */
    
    private MenuListItemView recreateView() {
        // Inflating with a null parent means layout params from the root of the item layout are
        // not applied against the list.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (MenuListItemView)inflater.inflate(getItemViewLayoutId(), null);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
    
}
