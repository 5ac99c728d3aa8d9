package com.alriria.gui;

import android.graphics.Bitmap;

/**
 * Menu entry holding either a numeric id or a string id, plus a title, text, an optional image
 * given as a Bitmap or as a filename, cost display and flags.
 */
public class MenuItemData {

    /**
     * -1 means no numeric id; constructors that take a string id leave it at -1.
     */
    private int id = -1;
    private String stringId, menuItemTitle, menuItemText, imageFilename, costText;
    private Integer costColor, backgroundColor;
    private Bitmap menuItemImage;
    private boolean smallImage = false;
    private boolean locked = false;

    /**
     * Size modifiers start at 1, meaning unchanged size.
     */
    private float textSizeModifier = 1;
    private float titleTextSizeModifier = 1;
    private float costTextSizeModifier = 1;

    private long flurryId;
    private boolean hasFlurryId = false;

    /**
     * The text is set to an empty string rather than null, so getMenuItemText never returns null
     * for this constructor.
     */
    public MenuItemData( int id, String menuItemTitle ) {
        this.id = id;
        this.menuItemTitle = menuItemTitle;
        menuItemText = "";
        menuItemImage = null;
    }

    public MenuItemData( int id, String menuItemTitle, String menuItemText ) {
        this.id = id;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.menuItemImage = null;
    }

    /**
     * A Bitmap image and a filename are separate fields; the Bitmap constructors leave
     * imageFilename null.
     */
    public MenuItemData( int id, String menuItemTitle, String menuItemText, Bitmap menuItemImage ) {
        this.id = id;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.menuItemImage = menuItemImage;
    }

    /**
     * The cost color is an Integer and may be null; the cost text can be null too.
     */
    public MenuItemData( int id, String menuItemTitle, String menuItemText, Bitmap menuItemImage,
                            String costText, Integer costColor) {
        this.id = id;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.menuItemImage = menuItemImage;
        this.costText = costText;
        this.costColor = costColor;
    }

    /**
     * The filename constructors leave menuItemImage null, so the Bitmap has to come from
     * imageFilename elsewhere.
     */
    public MenuItemData(int id, String menuItemTitle, String menuItemText, String imageFilename) {
        this.id = id;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.imageFilename = imageFilename;
    }

    public MenuItemData(int id, String menuItemTitle, String menuItemText, String imageFilename,
                        String costText, Integer costColor) {
        this.id = id;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.imageFilename = imageFilename;
        this.costText = costText;
        this.costColor = costColor;
    }

    /**
     * Constructors that take a string id leave the numeric id at -1.
     */
    public MenuItemData( String stringId, String menuItemTitle ) {
        this.stringId = stringId;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = "";
        this.menuItemImage = null;
    }

    public MenuItemData( String stringId, String menuItemTitle, String menuItemText ) {
        this.stringId = stringId;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.menuItemImage = null;
    }

    public MenuItemData( String stringId, String menuItemTitle, String menuItemText, Bitmap menuItemImage ) {
        this.stringId = stringId;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.menuItemImage = menuItemImage;
    }

    public MenuItemData( String stringId, String menuItemTitle, String menuItemText, Bitmap menuItemImage,
                         String costText, Integer costColor) {
        this.stringId = stringId;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.menuItemImage = menuItemImage;
        this.costText = costText;
        this.costColor = costColor;
    }

    public MenuItemData(String stringId, String menuItemTitle, String menuItemText, String imageFilename ) {
        this.stringId = stringId;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.imageFilename = imageFilename;
    }

    public MenuItemData(String stringId, String menuItemTitle, String menuItemText, String imageFilename,
                        String costText, Integer costColor) {
        this.stringId = stringId;
        this.menuItemTitle = menuItemTitle;
        this.menuItemText = menuItemText;
        this.imageFilename = imageFilename;
        this.costText = costText;
        this.costColor = costColor;
    }

    public void setTextSizeModifier( float modifier ) {
        this.textSizeModifier = modifier;
    }

    public float getTextSizeModifier() { return this.textSizeModifier; }

    public void setTitleTextSizeModifier( float modifier ) {
        this.titleTextSizeModifier = modifier;
    }

    public float getTitleTextSizeModifier() { return this.titleTextSizeModifier; }

    public void setCostTextSizeModifier( float modifier ) {
        this.costTextSizeModifier = modifier;
    }

    public float getCostTextSizeModifier() { return this.costTextSizeModifier; }

    public boolean useSmallImage() { return this.smallImage; }

    public void setSmallImage( boolean smallImage ) { this.smallImage = smallImage; }

    /**
     * Tells whether the MenuItem is the end-of-round summary item
     *
     * @return
     */
    public boolean isEndOfRoundSummary () {
        return false;
    }

    /**
     * Get the id of the MenuItem
     *
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * Set the id of the MenuItem
     *
     * @param id
     */
    public void setId ( int id ) {
        this.id = id;
    }

    /**
     * Get the string id of the MenuItem
     *
     * @return
     */
    public String getStringId() {
        return stringId;
    }

    /**
     * Set the string id of the MenuItem
     *
     * @param stringId
     */
    public void setStringId( String stringId ) {
        this.stringId = stringId;
    }

    /**
     * Get the title of the MenuItem
     *
     * @return
     */
    public String getMenuItemTitle() {
        return menuItemTitle;
    }

    /**
     * Set the title of the MenuItem
     *
     * @param menuItemTitle
     */
    public void setMenuItemTitle(String menuItemTitle) {
        this.menuItemTitle = menuItemTitle;
    }

    /**
     * Get the text of the MenuItem
     *
     * @return
     */
    public String getMenuItemText() {
        return menuItemText;
    }

    /**
     * Set the text of the MenuItem
     *
     * @param menuItemText
     */
    public void setMenuItemText(String menuItemText) {
        this.menuItemText = menuItemText;
    }

    /**
     * Get the image of the MenuItem
     *
     * @return
     */
    public Bitmap getMenuItemImage() {
        return menuItemImage;
    }

    /**
     * Set the image of the MenuItem
     *
     * @param menuItemImage
     */
    public void setMenuItemImage(Bitmap menuItemImage) {
        this.menuItemImage = menuItemImage;
    }

    /**
     * Get the filename of the image of the MenuItem
     *
     * @return
     */
    public String getImageFilename() {
        return imageFilename;
    }

    /**
     * Set the filename of the image of the MenuItem
     *
     * @param imageFilename
     */
    public void setImageFilename( String imageFilename ) {
        this.imageFilename = imageFilename;
    }

    /**
     * Tells whether the MenuItem is selectable
     *
     * @return
     */
    public boolean isSelectable () {
        return true;
    }

    /**
     * Get the text for the cost associated with the item represented by this MenuItemData object
     *
     * @return
     */
    public String getCostText() {
        return costText;
    }

    /**
     * Set the text for the cost associated with the item represented by this MenuItemData object
     *
     * @param costText
     */
    public void setCostText( String costText ) {
        this.costText = costText;
    }

    /**
     * Get the color for the cost associated with the item represented by this MenuItemData object
     *
     * @return
     */
    public Integer getCostColor() {
        return costColor;
    }

    /**
     * Set the color for the cost associated with the item represented by this MenuItemData object
     *
     * @param costColor
     */
    public void setCostColor( Integer costColor ) {
        this.costColor = costColor;
    }

    /**
     * Null means no background color is set; it is never set by any constructor.
     */
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean getLocked() {
        return locked;
    }

    // Mark whether this item is locked
    public void setLocked( boolean locked ) {
        this.locked = locked;
    }

    /**
     * Get the FlurryId associated with this MenuItemData object if it has one
     *
     * @return
     */
    public long getFluryId() {
        return flurryId;
    }

    /**
     * Set the Flurry ID associated with item represented by this MenuItemData object
     *
     * @param flurryId
     */
    public void setFlurryId(long flurryId) {
        this.flurryId = flurryId;
        this.hasFlurryId = true;
    }

    /**
     * Determine if this MenuItemData object has a Flurry Id associated with it
     *
     * @return
     */
    public boolean hasFlurryId() {
        return hasFlurryId;
    }
}
