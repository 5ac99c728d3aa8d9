/*
 * Holds the current release number, its display text and the version at which an upgrade prompt
 * applies, read from an AppVersion element once FilterNode has parsed its targeting attributes.
 * AppCtrlData keeps the first such element whose filters pass.
 */
package com.alriria.appcontrol;

import com.alriria.util.Util;

import org.w3c.dom.Element;

public class AppVersion extends FilterNode {

   private static final String LOG_TAG = "AppVersion";
   public static final String ELEMENT_NAME = "AppVersion";

   private static final String CURRENT_VERSION_ATTRIBUTE = "currentVersion";
   private static final String CURRENT_VERSION_STRING_ATTRIBUTE = "currentVersionString";
   private static final String UPDATE_PROMPT_VERSION_ATTRIBUTE = "upgradePromptVersion";
   
   private long currentVersion;
   private String currentVersionString;
   private long updatePromptVersion;
   
   public AppVersion(Element element, ClientInfo clientInfo) {
      super(element, clientInfo);
      parseEntryNode(element);
   }

   /**
    * The upgradePromptVersion attribute is also read by FilterNode as text; here it becomes a long
    * via Util.stringToLong. currentVersionString is kept as read, so an absent attribute gives an
    * empty string.
    */
   private void parseEntryNode(Element element) {
      currentVersion = Util.stringToLong(element.getAttribute(CURRENT_VERSION_ATTRIBUTE));
      currentVersionString = element.getAttribute(CURRENT_VERSION_STRING_ATTRIBUTE);
      updatePromptVersion = Util.stringToLong(element.getAttribute(UPDATE_PROMPT_VERSION_ATTRIBUTE));
   }

   /**
    * Get the currentVersion
    * @return the currentVersion
    */
   public long getCurrentVersion() {
      return currentVersion;
   }

   /**
    * Get the currentVersionString
    * @return the currentVersionString
    */
   public String getCurrentVersionString() {
      return currentVersionString;
   }

   /**
    * Get the updatePromptVersion
    * @return the updatePromptVersion
    */
   public long getUpdatePromptVersion() {
      return updatePromptVersion;
   }
   
}
