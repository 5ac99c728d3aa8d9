package com.alriria.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriria.drawdown.R;
import com.alriria.util.DeviceUtil;
import com.alriria.util.ImageCache;
import com.alriria.util.ImageUpdateInterface;
import com.alriria.util.Util;

/**
 *  View for presenting a menu style list item, comprised of the following items:
 *  
 *    1. Image to illustrate the item
 *    2. A text label to go on the image
 *    3. A text description of the item
 *    4. A cost label to go on the image
 *  
 *    We rely on the underlying menu_list_item.xml layout file for sizing and
 *    padding requirements.
 */

public class MenuListItemView extends RelativeLayout implements ImageUpdateInterface {
    /**
     * Shared by all instances and loaded once by the first view created; it is the fallback image
     * for empty or unloadable items.
     */
    private static Bitmap defaultImage = null;
    private static final int DEFAULT_TITLE_SIZE = 20;
    private static final int DEFAULT_LONG_TITLE_SIZE = 17;
    /**
     * On normal screens, titles longer than this use DEFAULT_LONG_TITLE_SIZE instead of
     * DEFAULT_TITLE_SIZE.
     */
    private static final int MAX_SHORT_TITLE_LENGTH = 26;
    private static final int DEFAULT_COST_SIZE = 18;
    private static final int DEFAULT_INFO_SIZE = 15;
    private static final String LOG_TAG = "MenuListItemView";
    private int selectedColor;
    private int unselectedColor;
    private int defaultUnselectedColor;
    private int defaultCostColor;
    private float costTextLeftPadding;
    private float imageHeight;
    private float smallImageHeight;
    private float shadowRadius;
    private float shadowWidth;
    private float shadowHeight;
    private Typeface titleTypeface;
    private int summaryVerticalMargin;
    private TextView roundEarned;
    private TextView locationEarned;
    private TextView totalEarned;
    private TextView tournamentEarned;
    private TextView roundEarnedText;
    private TextView locationEarnedText;
    private TextView totalEarnedText;
    private TextView tournamentEarnedText;
    private TextView endOfRoundMessageText;
    private TextView endOfTournamentMessageText;
    private boolean hasXLargeScreen;
    private boolean hasLargeScreen;
    private Context context;
    private Handler timeoutHandler;
    private MenuItemData menuItemData;
    private String imageFile;
    private Handler displayHandler;
    private View endOfRoundSummaryView;
    private View endOfTournamentSummaryView;
    private View menuItemView;
    private float textSizeModifier = 1.0f;
    private float titleTextSizeModifier = 1.0f;
    private float costTextSizeModifier = 1.0f;
    
	public MenuListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Created on the constructing thread so remote image results can be delivered back to it.
		displayHandler = new Handler();
		initView(context);
	}

	public MenuListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayHandler = new Handler();
		initView(context);
	}

	public MenuListItemView(Context context) {
		super(context);
        displayHandler = new Handler();
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
	    hasXLargeScreen = DeviceUtil.hasXLargeScreen(context);
	    hasLargeScreen = DeviceUtil.hasLargeScreen(context);
		titleTypeface = getTypeface(context, "BPreplayBold.otf");
		
		// Set up default values
		
		Resources resources = context.getResources();
		defaultCostColor = resources.getColor(R.color.fadedGreenTransparent);
        shadowRadius = resources.getDimension(R.dimen.shadow_radius);
        shadowWidth = resources.getDimension(R.dimen.shadow_width);
        shadowHeight = resources.getDimension(R.dimen.shadow_height);
        imageHeight = resources.getDimension(R.dimen.menu_list_image_height);
        smallImageHeight = resources.getDimension(R.dimen.menu_list_small_image_height);
        costTextLeftPadding = resources.getDimension(R.dimen.cost_text_left_padding);
        selectedColor = resources.getColor(R.color.lightSkyBlueTransparent);
        defaultUnselectedColor = resources.getColor(R.color.fadedBlueTransparent);
        // Starts as the default and is replaced per item by setItemData when the item has its own
        // background color.
        unselectedColor = defaultUnselectedColor;
        
        // On normal screens summaryVerticalMargin is left at 0.
        if (hasXLargeScreen) {
	        summaryVerticalMargin = (int) resources.getDimension(R.dimen.xlarge_screen_summary_vertical_margin);
        } else if (hasLargeScreen) {
            summaryVerticalMargin = (int) resources.getDimension(R.dimen.large_screen_summary_vertical_margin);
        }

        
        if (defaultImage == null) {
            Log.i("Menu List Item View", "LOAD DEFAULT MENU ITEM IMAGE");
            defaultImage = ImageCache.getImage("faded_icon_128", context);
        }
	}
	
    /**
     * @return A typeface to be used for the title and cost text
     */
    
    private Typeface getTypeface(Context context, String typefaceName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + typefaceName);
    }

    public void setItemSelected(final View parentMenu,
            boolean selected,
            final MenuListSelectionInterface selectionInterface,
            boolean waitForButtonChange) {
        setItemSelected(parentMenu, selected, selectionInterface, waitForButtonChange, null);
    }
    
	/**
	 * Does nothing unless menuItemData is set and selectable; menuItemData must be non-null here
	 * or this throws.
	 */
	public void setItemSelected(final View parentMenu,
	                            boolean selected,
							    final MenuListSelectionInterface selectionInterface,
							    final boolean waitForButtonChange,
							    final String menuId) {
		final View itemBackgroundView = findViewById(R.id.menuItemBackground);
		final int itemId = getItemId();
		final String stringId = getStringId();
		final MenuItemData itemData = menuItemData;
		
		if (menuItemData.isSelectable()) {
    		if (selected) {
    		    // One handler is reused across taps by this view.
    		    if (timeoutHandler == null) {
    		        timeoutHandler = new Handler();
    		    }
    		    
    		    // Schedule a 'tap' response to give optical feedback when the user touches
    		    // a menu item
    		    
    		    timeoutHandler.postDelayed(new Runnable() {
    		        public void run() {
    		            itemBackgroundView.setBackgroundColor(unselectedColor);
    
    		            if (waitForButtonChange) {
                            // A non-negative numeric id wins; the string id form is used only when
                            // the numeric id is negative.
                            if (itemId >= 0) {
                                selectionInterface.onMenuListItemSelected(parentMenu, itemId, itemData);
                            } else if (stringId != null) {
                                selectionInterface.onMenuListItemSelected(parentMenu, stringId, menuId);
                            }
    		            }
    		       }
    		    }, 200);
    			// Highlight is applied immediately, before the delayed reset runs.
    			itemBackgroundView.setBackgroundColor(selectedColor);
    			
    			// Without waiting, the callback fires now while the highlight is still shown.
    			if (!waitForButtonChange) {
                    if (itemId >= 0) {
                        selectionInterface.onMenuListItemSelected(parentMenu, itemId, menuItemData);
                    } else if (stringId != null) {
                        selectionInterface.onMenuListItemSelected(parentMenu, stringId, menuId);
                    }			        
			    }
    		} else {
    			itemBackgroundView.setBackgroundColor(unselectedColor);
    		}
		}
	}
	
	/**
	 * Returns true if this menu item view displays a small image
	 * @return true if the menu item view uses a small image, false otherwise
	 */
	
	public boolean useSmallImage() {
	    // Empty filler views count as full-size image views.
	    return menuItemData != null ? menuItemData.useSmallImage() : false;
	}
	
	/**
	 * Sets the data to be used for this menu item view. Also used for the
	 * empty filler view holders.
	 * @param menuItemData  Data for the item, or null for an empty filler view
	 */
	
	public void setItemData(MenuItemData menuItemData) {
		this.menuItemData = menuItemData;
		menuItemView = findViewById(R.id.menuItemView);

		if (menuItemData != null) {
		    menuItemView.setVisibility(View.VISIBLE);
		    
            // Modifiers must be set before setTitle, setText and setCostText, which read them to
            // size text.
            textSizeModifier = menuItemData.getTextSizeModifier();
            titleTextSizeModifier = menuItemData.getTitleTextSizeModifier();
            costTextSizeModifier = menuItemData.getCostTextSizeModifier();
            setTitle(menuItemData.getMenuItemTitle());
            setText(menuItemData.getMenuItemText());
            setCostText(menuItemData.getCostText(), menuItemData.getCostColor());
            
            Integer backgroundColor = menuItemData.getBackgroundColor();
            
            if (backgroundColor != null) {
                unselectedColor = backgroundColor;
            } else {
                unselectedColor = defaultUnselectedColor;
            }
            
            // Set the background color to use for the item
            
            final View itemBackgroundView = findViewById(R.id.menuItemBackground);

            if (itemBackgroundView != null) {
                itemBackgroundView.setBackgroundColor(unselectedColor);
            }
            
            // If the menu item data has an image bitmap, then use that - otherwise,
            // look for a filename to load
        
            Bitmap imageBitmap = menuItemData.getMenuItemImage();
            
            if (imageBitmap != null) {
                imageFile = null;
                setImage(menuItemData.getMenuItemImage());
            } else {
                // Stored so a later onImageUpdate can be matched against it; cleared when a bitmap
                // is supplied.
                imageFile = menuItemData.getImageFilename();
                
                // An empty filename is treated as no filename so onImageUpdate never matches an
                // empty URL.
                if (imageFile != null && imageFile.length() == 0) {
                    imageFile = null;
                }
                
                setImage(imageFile);
            }
            
            ImageView img = (ImageView) findViewById(R.id.menuItemImage);
    
            // Size the image and margins according to the screen size and image type

            if (img != null) {
                FrameLayout.LayoutParams imgLayoutParams = (FrameLayout.LayoutParams) img.getLayoutParams();
                LinearLayout menuItemLayout = (LinearLayout) findViewById(R.id.menuItemLayout);
                TextView costTextView = (TextView) findViewById(R.id.costText);
                ViewGroup.MarginLayoutParams costTextParams = (ViewGroup.MarginLayoutParams)costTextView.getLayoutParams();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuItemLayout.getLayoutParams();
                
                // Small images apply only on normal screens; large and xlarge screens always use
                // the full image height.
                if (menuItemData.useSmallImage() && !hasXLargeScreen && !hasLargeScreen) {
                    imgLayoutParams.width = (int)smallImageHeight;
                    imgLayoutParams.height = (int)smallImageHeight;
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 5;
                } else {
                    imgLayoutParams.width = (int) imageHeight;
                    imgLayoutParams.height = (int) imageHeight;

                    if (hasXLargeScreen || hasLargeScreen) {
                        layoutParams.topMargin = 10;
                        layoutParams.bottomMargin = 10;
                    } else {
                        layoutParams.topMargin = 5;
                        layoutParams.bottomMargin = 5;
                    }
                    
                }
                
                if (hasXLargeScreen) {
                    costTextParams.height = 40;
                } else if (hasLargeScreen) {
                    costTextParams.height = 40;
                }

                menuItemView.invalidate();
            }
		} else {
			// Filler views stay visible but blank, showing the default image, so empty slots keep
			// the row height.
			menuItemView.setVisibility(View.VISIBLE);
			setTitle("");
			setText("");
			setCostText("", null);
			setImage(defaultImage);
			// Modifiers are reset after the setters ran, so they apply to the next data set rather
			// than this filler.
			textSizeModifier = 1.0f;
			titleTextSizeModifier = 1.0f;
			costTextSizeModifier = 1.0f;
		}
	}
	
    /**
     * Sets the top and bottom margins of the view to the given value
     * @param view  View to set the margins for
     * @param marginSize  Size in pixels to use as the margin
     */
    
    private void setVerticalMargin(View view, int marginSize) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = marginSize;
        layoutParams.bottomMargin = marginSize;        
    }
    
	public void setTitle(String title) {
		TextView menuItemTitleView = (TextView) findViewById(R.id.menuItemTitle);
		
		if (menuItemTitleView != null) {
			menuItemTitleView.setText(title);
			menuItemTitleView.setTypeface(titleTypeface);
			menuItemTitleView.setShadowLayer(shadowRadius, shadowWidth, shadowHeight, Color.BLACK);
			
			if (hasXLargeScreen) {
			    menuItemTitleView.setTextSize(28.0f * titleTextSizeModifier);
			} else if (hasLargeScreen) {
                menuItemTitleView.setTextSize(25.0f * titleTextSizeModifier);
            } else {
			    // Title size is chosen from the character count; e.g. a 27 character title uses 17
			    // times the modifier.
			    if (title.length() > MAX_SHORT_TITLE_LENGTH) {
    				menuItemTitleView.setTextSize(DEFAULT_LONG_TITLE_SIZE * titleTextSizeModifier);
    			} else {
    				menuItemTitleView.setTextSize(DEFAULT_TITLE_SIZE * titleTextSizeModifier);
    			}
			}
		}
	}
	
	public void setText(String text) {
	    TextView menuText = (TextView) findViewById(R.id.menuItemText);
	    
	    if (menuText != null) {
	    	menuText.setText(text);
			menuText.setShadowLayer(shadowRadius, shadowWidth, shadowHeight, Color.BLACK);

			if (hasXLargeScreen) {
			    menuText.setTextSize(20.0f * textSizeModifier);
			} else if (hasLargeScreen) {
                menuText.setTextSize(17.0f * textSizeModifier);
            } else {
                menuText.setTextSize(DEFAULT_INFO_SIZE * textSizeModifier);
            }
	    }
	}
	
	public void setCostText(String costText, Integer costColor) {
        TextView costTextView = (TextView) findViewById(R.id.costText);
        View costBorderView = findViewById(R.id.costBorder);
        
        if (costTextView != null && costBorderView != null) {
            // A null or empty cost hides both the cost label and its border.
            if (costText != null && costText.length() > 0) {
                if (costColor != null) {
                    costTextView.setBackgroundColor(costColor);
                } else {
                    costTextView.setBackgroundColor(defaultCostColor);
                }
                
                costTextView.setText(costText);
                costTextView.setTypeface(titleTypeface);
                costTextView.setShadowLayer(shadowRadius, shadowWidth, shadowHeight, Color.BLACK);
                costTextView.setVisibility(View.VISIBLE);
                costBorderView.setVisibility(View.VISIBLE);
                
                if (hasXLargeScreen) {
                    costTextView.setTextSize(26.0f * costTextSizeModifier);
                    // Left padding pushes the text past the image: image height plus cost padding.
                    costTextView.setPadding((int)(imageHeight + costTextLeftPadding),
                                            costTextView.getPaddingTop(),
                                            costTextView.getPaddingRight(),
                                            costTextView.getPaddingBottom());
                } else if (hasLargeScreen) {
                    costTextView.setTextSize(23.0f * costTextSizeModifier);
                    costTextView.setPadding((int)(imageHeight + costTextLeftPadding),
                                            costTextView.getPaddingTop(),
                                            costTextView.getPaddingRight(),
                                            costTextView.getPaddingBottom());
                } else {
                    costTextView.setTextSize(DEFAULT_COST_SIZE * costTextSizeModifier);
                }                
                    
		    } else {
                costTextView.setVisibility(View.GONE);
                costBorderView.setVisibility(View.GONE);
		    }
        }
	}
	
	/**
	 * Sets the menu item view image to the specified bitmap
	 * @param imageBitmap Bitmap to use for the menu item image. Sets to default image if the bitmap is null.
	 */
	
	public void setImage(Bitmap imageBitmap) {
		
		// A null bitmap falls back to the default image; nothing changes if that is also null.
		if (imageBitmap == null) {
			imageBitmap = defaultImage;
		}
	    
	    if (imageBitmap != null) {
	    	ImageView img = (ImageView) findViewById(R.id.menuItemImage);
	    	
	    	if (img != null) {
	    		img.setImageBitmap(imageBitmap);
	    	}
	    }
	}
	
	/**
	 * Loads the image given into a bitmap and sets the view to display the image
	 * @param imageFile  Image file identifier, may be a local image file or remote URL
	 */
	
	public void setImage(String imageFile) {
	    Bitmap imageBitmap = loadImage(imageFile);
	    setImage(imageBitmap);
	}
	
	/**
	 * Loads the bitmap identified by the image filename given. This method looks for either
	 * local image files and loads them directly or remote image files and fetches it over
	 * the Internet if necessary.
	 * @param imageFile  Image file identifier, may be a local image file or remote URL
	 * @return A bitmap with the image indicated, or the default image while a remote image is fetched
	 */
	
	protected Bitmap loadImage(String imageFile) {
	    // The default image is returned while a remote image is being fetched or when a local
	    // image is not found.
	    Bitmap imageBitmap = defaultImage;
	    
	    if (imageFile != null && imageFile.length() > 0) {
            
            // See if the image is present in the cache first
            
            Bitmap cachedBitmap = ImageCache.getImage(imageFile, context);
            
            if (cachedBitmap != null) {
                imageBitmap = cachedBitmap;
            } else if (imageFile.startsWith("http://") || imageFile.startsWith("https://")) {
            	
            	// Fetch the image from the server if it needs to be downloaded
            	
            	Util.getRemoteImage(this, imageFile, displayHandler);
            } else {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPurgeable = true; // Tell system to reuse/purge bitmap as memory needed
                bitmapOptions.inInputShareable = true; // Allow system to share bitmap data if it wants
                Resources resources = context.getResources();
                // getIdentifier returns 0 when no drawable has this name, which keeps the default
                // image.
                int imageId = resources.getIdentifier(imageFile, "drawable", context.getPackageName());
                
                if (imageId > 0) {
                    try {
                        imageBitmap = BitmapFactory.decodeResource(resources, imageId, bitmapOptions);
                    } catch (OutOfMemoryError ex) {
                        Log.e(LOG_TAG, "Out of memory loading menu list item bitmap", ex);
                    }                    
                }
            }
	    }
	    
	    return imageBitmap;
	}
	
	public int getItemId() {
		return menuItemData != null ? menuItemData.getId() : -1;
	}
	
	public String getStringId() {
        return menuItemData != null ? menuItemData.getStringId() : null;
	}

    /**
     * Drops results for URLs other than the current one, so a recycled view does not show an image
     * fetched for an earlier item.
     */
    @Override
    public void onImageUpdate(String url, Bitmap imageBitmap) {

        // If the updated image matches the image URL being used for the view
        // then refresh the view so it uses the updated image. Otherwise,
        // simply drop the message.
        
        if (imageFile != null && url != null && imageFile.equals(url)) {
            setImage(imageBitmap);
        }
    }
}
