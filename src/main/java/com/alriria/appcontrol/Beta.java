/*
 * Carries the upgrade link of a Beta element, which AppCtrlData keeps only when the element's
 * FilterNode targeting passes.
 */
package com.alriria.appcontrol;

import org.w3c.dom.Element;

public class Beta extends FilterNode {

   private static final String LOG_TAG = "Beta";
   public static final String ELEMENT_NAME = "Beta";

   private static final String UPGRADE_LINK_ATTRIBUTE = "upgradeLink";
   
   private String upgradeLink;
   
   public Beta(Element element, ClientInfo clientInfo) {
      super(element, clientInfo);
      parseEntryNode(element);
   }

   /**
    * The attribute is stored as read; an absent one yields an empty string, not null.
    */
   private void parseEntryNode(Element element) {
      upgradeLink = element.getAttribute(UPGRADE_LINK_ATTRIBUTE);
   }

   /**
    * Get the upgradeLink
    * @return the upgradeLink
    */
   public String getUpgradeLink() {
      return upgradeLink;
   }
   
}
