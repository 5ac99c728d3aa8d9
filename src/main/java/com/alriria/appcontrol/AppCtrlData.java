package com.alriria.appcontrol;

import com.alriria.util.Util;
import com.alriria.util.XmlNode;

import org.w3c.dom.Element;

/**
 * Root of the app control document; only the first valid AppSettings, AppVersion and Beta child of
 * each kind is kept, later ones are ignored.
 */
public class AppCtrlData extends XmlNode {

   private static final String LOG_TAG = "AppCtrlData";
   public static final String ELEMENT_NAME = "AppCtrlData";

   private static final String VERSION_ATTRIBUTE = "version";
   private static final String SERIAL_NUMBER_ATTRIBUTE = "serialNumber";
   
   private ClientInfo clientInfo;
   
   private AppSettingsNode appSettings;
   
   private AppVersion appVersion;
   private Beta beta;
   
   private int version;
   private int serialNumber;
   
   public AppCtrlData(Element element, ClientInfo clientInfo) {
      super(element);
      this.clientInfo = clientInfo;
      // Child elements are parsed before this node's own attributes; the children depend only on
      // clientInfo, which is set first.
      parseChildNodes(element);
      parse(element);
   }
   
   private void parse(Element element) {
      this.version = Util.stringToInt(element.getAttribute(VERSION_ATTRIBUTE));
      this.serialNumber = Util.stringToInt(element.getAttribute(SERIAL_NUMBER_ATTRIBUTE));
   }
   
   @Override
   protected void onParseChildElement(Element element, String nodeName) {
      if (nodeName.equals(AppSettingsNode.ELEMENT_NAME)) {
        // First valid element wins; an invalid one, including one failing its chance roll, leaves
        // the slot open for a later sibling.
        if (appSettings == null) {
           AppSettingsNode newAppSettings = new AppSettingsNode(element, clientInfo);
           if (newAppSettings.isValid()) {
              appSettings = newAppSettings;
           }
        }
      }
      else if (nodeName.equals(AppVersion.ELEMENT_NAME)) {
         if (appVersion == null) {
            AppVersion newAppVersion = new AppVersion(element, clientInfo);
            if (newAppVersion.isValid()) {
               appVersion = newAppVersion;
            }
         }
      }
      else if (nodeName.equals(Beta.ELEMENT_NAME)) {
         if (beta == null) {
            Beta newBeta = new Beta(element, clientInfo);
            if (newBeta.isValid()) {
               beta = newBeta;
            }
         }
      }
   }

   /**
    * Get the clientInfo
    * @return the clientInfo
    */
   public ClientInfo getClientInfo() {
      return clientInfo;
   }

   /**
    * Get the version
    * @return the version
    */
   public int getVersion() {
      return version;
   }

   /**
    * Get the serialNumber
    * @return the serialNumber
    */
   public int getSerialNumber() {
      return serialNumber;
   }

   /**
    * Get the appVersion
    * 
    * If a match does not exist for this user this will return null
    * 
    * @return the appVersion
    */
   public AppVersion getAppVersion() {
      return appVersion;
   }

   /**
    * Get the beta
    * 
    * If a match does not exist for this user this will return null
    * 
    * @return the beta
    */
   public Beta getBeta() {
      return beta;
   }
   
}
