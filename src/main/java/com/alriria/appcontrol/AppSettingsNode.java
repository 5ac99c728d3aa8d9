/*
 * Reads two on/off settings from an AppSettings element after FilterNode has parsed the shared
 * targeting attributes; AppCtrlData keeps such a node only when its isValid check passes.
 */
package com.alriria.appcontrol;

import com.alriria.util.Util;

import org.w3c.dom.Element;

public class AppSettingsNode extends FilterNode {

   @SuppressWarnings("unused")
   private static final String LOG_TAG = "AppSettingsNode";

   public static final String ELEMENT_NAME = "AppSettings";

   private static final String ACTION_CREDITS_ENABLED_ATTRIBUTE = "actionCreditsEnabled";
   private static final String IN_APP_PURCHASES_ENABLED_ATTRIBUTE = "inAppPurchasesEnabled";

   private boolean actionCreditsEnabled = false;
   private boolean inAppPurchasesEnabled = false;

   /**
    * The superclass constructor runs first, so the filter fields are filled before the flags are
    * read.
    */
   public AppSettingsNode(Element element, ClientInfo clientInfo) {
      super(element, clientInfo);
      parseEntryNode(element);
   }

   /**
    * Each flag takes whatever Util.stringToBoolean gives for the attribute text, replacing the
    * false default.
    */
   private void parseEntryNode(Element element) {
      this.actionCreditsEnabled = Util.stringToBoolean(element.getAttribute(ACTION_CREDITS_ENABLED_ATTRIBUTE));
      this.inAppPurchasesEnabled = Util.stringToBoolean(element.getAttribute(IN_APP_PURCHASES_ENABLED_ATTRIBUTE));
   }
   
   public boolean isActionCreditsEnabled() {
      return actionCreditsEnabled;
   }

   public boolean isInAppPurchasesEnabled() {
      return inAppPurchasesEnabled;
   }
   
}
