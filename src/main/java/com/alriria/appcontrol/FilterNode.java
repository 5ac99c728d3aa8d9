/*
 * Decides whether a configuration element applies to the current client by comparing its targeting
 * attributes with a ClientInfo snapshot. The constructor reads every attribute once into strings
 * or comma-split arrays; isValid later applies numeric min/max bounds, then include and exclude
 * lists, then an optional random chance draw, failing at the first unmet rule. Subclasses such as
 * AppVersion, AppSettingsNode and Beta call this constructor first and add their own attributes,
 * and AppCtrlData discards any instance whose isValid returns false. As a side effect, isValid
 * clears the upgrade prompt text for clients already at or above the prompt version.
 */
package com.alriria.appcontrol;

import com.alriria.util.RandomUtil;
import com.alriria.util.Util;
import com.alriria.util.XmlNode;

import org.w3c.dom.Element;

/**
 * Holds the parsed targeting rules; numeric limits stay as raw strings and are converted on every
 * isValid call, so an empty attribute simply disables its check.
 */
public class FilterNode extends XmlNode {

   private static final String LOG_TAG = "FilterNode";
   
   private static final String NAME_ATTRIBUTE = "name";
   private static final String CHANCE_ATTRIBUTE = "chance";
   private static final String COUNTRY_CODE_ATTRIBUTE = "countryCode";
   private static final String EXCLUDE_COUNTRY_CODE_ATTRIBUTE = "excludeCountryCode";
   private static final String DEVICE_ATTRIBUTE = "device";
   private static final String EXCLUDE_DEVICE_ATTRIBUTE = "excludeDevice";
   private static final String UID_ATTRIBUTE = "uid";
   private static final String EXCLUDE_UID_ATTRIBUTE = "excludeUid";
   private static final String PACKAGE_ATTRIBUTE = "package";
   private static final String EXCLUDE_PACKAGE_ATTRIBUTE = "excludePackage";
   private static final String PACKAGES_INSTALLED_ATTRIBUTE = "packagesInstalled";
   private static final String PACKAGES_NOT_INSTALLED_ATTRIBUTE = "packagesNotInstalled";
   private static final String MARKETS_ATTRIBUTE = "markets";
   private static final String EXCLUDE_MARKETS_ATTRIBUTE = "excludeMarkets";
   
   private static final String MIN_STORAGE_ATTRIBUTE = "minStorage";
   private static final String MIN_MEMORY_ATTRIBUTE = "minMemory";
   private static final String MIN_ID_ATTRIBUTE = "minId";
   private static final String MAX_ID_ATTRIBUTE = "maxId";
   private static final String MIN_AD_ID_ATTRIBUTE = "minAdId";
   private static final String MAX_AD_ID_ATTRIBUTE = "maxAdId";
   private static final String MIN_GID_ATTRIBUTE = "minGid";
   private static final String MAX_GID_ATTRIBUTE = "maxGid";
   private static final String MIN_FIRST_VERSION_ATTRIBUTE = "minFirstVersion";
   private static final String MAX_FIRST_VERSION_ATTRIBUTE = "maxFirstVersion";
   private static final String MIN_VERSION_ATTRIBUTE = "minVersion";
   private static final String MAX_VERSION_ATTRIBUTE = "maxVersion";
   private static final String UPGRADE_PROMPT_VERSION_ATTRIBUTE = "upgradePromptVersion";
   private static final String UPGRADE_PROMPT_VERSION_TEXT_ATTRIBUTE = "upgradePromptVersionText";
   private static final String MIN_ANDROID_VERSION_ATTRIBUTE = "minAndroidVersion";
   private static final String MAX_ANDROID_VERSION_ATTRIBUTE = "maxAndroidVersion";
   
   /**
    * name is only stored and returned; chance is the raw string that checkChance compares with a
    * draw from 1 to 100.
    */
   private String name;
   private String chance;
   
   /**
    * Each list is null when its attribute is empty, which isValid treats as no restriction.
    */
   private String[] countryCodes;
   private String[] excludeCountryCodes;
   private String[] devices;
   private String[] excludeDevices;
   private String[] uids;
   private String[] excludeUids;
   private String[] packages;
   private String[] excludePackages;
   private String[] packagesInstalled;
   private String[] packagesNotInstalled;
   private String[] markets;
   private String[] excludeMarkets;
   
   private String minStorage;
   private String minMemory;
   private String minId;
   private String maxId;
   private String minAdId;
   private String maxAdId;
   private String minGid;
   private String maxGid;
   private String minFirstVersion;
   private String maxFirstVersion;
   private String minVersion;
   private String maxVersion;
   /**
    * upgradePromptVersion is the threshold; upgradePromptVersionText is the message, null when
    * absent or once isValid finds the client already at the threshold.
    */
   private String upgradePromptVersion;
   private String upgradePromptVersionText;
   
   private String minAndroidVersion;
   private String maxAndroidVersion;
   
   /**
    * Shared across the parsed tree; when null, isValid skips every client check and only the
    * chance draw can fail.
    */
   private ClientInfo clientInfo;
   
   /**
    * Attributes are parsed here, before any subclass constructor body runs, so subclasses can rely
    * on them.
    */
   public FilterNode(Element element, ClientInfo clientInfo) {
      super(element);
      this.clientInfo = clientInfo;
      parseFilterNode(element);
   }
   
   private void parseFilterNode(Element element) {
      
      this.name = element.getAttribute(NAME_ATTRIBUTE);
      this.chance = element.getAttribute(CHANCE_ATTRIBUTE);
      
      countryCodes = getMultipleStrings(element, COUNTRY_CODE_ATTRIBUTE);
      excludeCountryCodes = getMultipleStrings(element, EXCLUDE_COUNTRY_CODE_ATTRIBUTE);
      devices = getMultipleStrings(element, DEVICE_ATTRIBUTE);
      excludeDevices = getMultipleStrings(element, EXCLUDE_DEVICE_ATTRIBUTE);
      uids = getMultipleStrings(element, UID_ATTRIBUTE);
      excludeUids = getMultipleStrings(element, EXCLUDE_UID_ATTRIBUTE);
      packages = getMultipleStrings(element, PACKAGE_ATTRIBUTE);
      excludePackages = getMultipleStrings(element, EXCLUDE_PACKAGE_ATTRIBUTE);
      packagesInstalled = getMultipleStrings(element, PACKAGES_INSTALLED_ATTRIBUTE);
      packagesNotInstalled = getMultipleStrings(element, PACKAGES_NOT_INSTALLED_ATTRIBUTE);
      markets = getMultipleStrings(element, MARKETS_ATTRIBUTE);
      excludeMarkets = getMultipleStrings(element, EXCLUDE_MARKETS_ATTRIBUTE);
      
      this.minStorage = element.getAttribute(MIN_STORAGE_ATTRIBUTE);
      this.minMemory = element.getAttribute(MIN_MEMORY_ATTRIBUTE);
      this.minId = element.getAttribute(MIN_ID_ATTRIBUTE);
      this.maxId = element.getAttribute(MAX_ID_ATTRIBUTE);
      this.minAdId = element.getAttribute(MIN_AD_ID_ATTRIBUTE);
      this.maxAdId = element.getAttribute(MAX_AD_ID_ATTRIBUTE);
      this.minGid = element.getAttribute(MIN_GID_ATTRIBUTE);
      this.maxGid = element.getAttribute(MAX_GID_ATTRIBUTE);
      this.minFirstVersion = element.getAttribute(MIN_FIRST_VERSION_ATTRIBUTE);
      this.maxFirstVersion = element.getAttribute(MAX_FIRST_VERSION_ATTRIBUTE);
      this.minVersion = element.getAttribute(MIN_VERSION_ATTRIBUTE);
      this.maxVersion = element.getAttribute(MAX_VERSION_ATTRIBUTE);
      this.upgradePromptVersion = element.getAttribute(UPGRADE_PROMPT_VERSION_ATTRIBUTE);
      this.upgradePromptVersionText = element.getAttribute(UPGRADE_PROMPT_VERSION_TEXT_ATTRIBUTE);
      this.minAndroidVersion = element.getAttribute(MIN_ANDROID_VERSION_ATTRIBUTE);
      this.maxAndroidVersion = element.getAttribute(MAX_ANDROID_VERSION_ATTRIBUTE);
      // An empty prompt text is turned into null so the later null test in isValid and
      // getUpgradePromptVersion treat it the same as an absent one.
      if (upgradePromptVersionText != null && upgradePromptVersionText.length() == 0) {
         upgradePromptVersionText = null;
      }
   }
   
   /**
    * Splits on commas without trimming, so "US, CA" yields "US" and " CA", and the second entry
    * can never equal a client value lacking the space. String.split also drops trailing empty
    * entries, so "a,b," yields two items.
    */
   private String[] getMultipleStrings(Element element, String attribute) {
      String attributeValue = element.getAttribute(attribute);
      if (!Util.isEmpty(attributeValue)) {
         return attributeValue.split(",");
      }
      else {
         return null;
      }
   }
   
   /**
    * Runs every filter including the chance draw; with chance set, each call draws a new random
    * number, so repeated calls can disagree.
    */
   public boolean isValid() {
      return isValid(true);
   }

   /**
    * Checks run in a fixed order and return false at the first failure; passing false for
    * checkChance evaluates only the deterministic filters.
    */
   public boolean isValid(boolean checkChance) {
      if (clientInfo != null) {
         // Each bound applies only when its attribute is non-empty; limits are inclusive, so
         // minMemory "64" rejects a memory class of 63 and accepts 64.
         if (!Util.isEmpty(minStorage) && (clientInfo.getInternalStorage() < Util.stringToInt(minStorage))) {
            return false;
         }
         if (!Util.isEmpty(minMemory) && (clientInfo.getMemoryClass() < Util.stringToInt(minMemory))) {
            return false;
         }
         // With minId "100" and maxId "199", a client id of 150 passes and 200 fails.
         if (!Util.isEmpty(minId) && (clientInfo.getClientId() < Util.stringToInt(minId))) {
            return false;
         }
         if (!Util.isEmpty(maxId) && (clientInfo.getClientId() > Util.stringToInt(maxId))) {
            return false;
         }
         if (!Util.isEmpty(minAdId) && (clientInfo.getClientId() < Util.stringToInt(minAdId))) {
            return false;
         }
         if (!Util.isEmpty(maxAdId) && (clientInfo.getClientId() > Util.stringToInt(maxAdId))) {
            return false;
         }
         // Group bounds use the group id from ClientInfo, again inclusive at both ends.
         if (!Util.isEmpty(minGid) && (clientInfo.getGroupId() < Util.stringToInt(minGid))) {
            return false;
         }
         if (!Util.isEmpty(maxGid) && (clientInfo.getGroupId() > Util.stringToInt(maxGid))) {
            return false;
         }
         // First-version bounds test the first installed version code, while minVersion and
         // maxVersion below test the running version code.
         if (!Util.isEmpty(minFirstVersion) && (clientInfo.getFirstVersion() < Util.stringToInt(minFirstVersion))) {
            return false;
         }
         if (!Util.isEmpty(maxFirstVersion) && (clientInfo.getFirstVersion() > Util.stringToInt(maxFirstVersion))) {
            return false;
         }
         if (!Util.isEmpty(minVersion) && (clientInfo.getVersion() < Util.stringToInt(minVersion))) {
            return false;
         }
         if (!Util.isEmpty(maxVersion) && (clientInfo.getVersion() > Util.stringToInt(maxVersion))) {
            return false;
         }
         // Not a filter: this never returns false. It clears the prompt text for clients whose
         // version is at or above upgradePromptVersion; with text set, threshold "50" and client
         // version 52, getUpgradePromptVersion then returns null. The clearing lasts for this
         // instance and happens even if a later check fails.
         if (upgradePromptVersionText != null && clientInfo.getVersion() >= Util.stringToInt(upgradePromptVersion)) {
            upgradePromptVersionText = null;
         }
         // Android version bounds compare the platform version read when ClientInfo was built.
         if (!Util.isEmpty(minAndroidVersion) && (clientInfo.getAndroidVersion() < Util.stringToInt(minAndroidVersion))) {
            return false;
         }
         if (!Util.isEmpty(maxAndroidVersion) && (clientInfo.getAndroidVersion() > Util.stringToInt(maxAndroidVersion))) {
            return false;
         }
         
         // Include lists need an exact, case-sensitive match with at least one entry; with
         // countryCodes "USA,CAN" a client code of "CAN" passes and "usa" fails.
         if (countryCodes != null && countryCodes.length > 0) {
            boolean validCountry = false;
            for (String countryCode : countryCodes) {
               if (clientInfo.getCountryCode().equals(countryCode)) {
                  validCountry = true;
                  break;
               }
            }
            if (!validCountry) {
               return false;
            }
         }

         // Exclude lists reject the client when any entry matches exactly; include and exclude
         // checks are independent, so a code in both lists is rejected.
         if (excludeCountryCodes != null && excludeCountryCodes.length > 0) {
            boolean validCountry = true;
            for (String countryCode : excludeCountryCodes) {
               if (clientInfo.getCountryCode().equals(countryCode)) {
                  validCountry = false;
                  break;
               }
            }
            if (!validCountry) {
               return false;
            }
         }
         
         // Device names are compared in full with the model string, so a partial name never
         // matches.
         if (devices != null && devices.length > 0) {
            boolean validDevice = false;
            for (String device : devices) {
               if (clientInfo.getDevice().equals(device)) {
                  validDevice = true;
                  break;
               }
            }
            if (!validDevice) {
               return false;
            }
         }

         if (excludeDevices != null && excludeDevices.length > 0) {
            boolean validDevice = true;
            for (String device : excludeDevices) {
               if (clientInfo.getDevice().equals(device)) {
                  validDevice = false;
                  break;
               }
            }
            if (!validDevice) {
               return false;
            }
         }
         
         // uids match against the public id captured in ClientInfo, letting a node target or
         // exclude single users.
         if (uids != null && uids.length > 0) {
            boolean validUid = false;
            for (String validatingUid : uids) {
               if (clientInfo.getUid().equals(validatingUid)) {
                  validUid = true;
                  break;
               }
            }
            if (!validUid) {
               return false;
            }
         }

         if (excludeUids != null && excludeUids.length > 0) {
            boolean validUid = true;
            for (String validatingUid : excludeUids) {
               if (clientInfo.getUid().equals(validatingUid)) {
                  validUid = false;
                  break;
               }
            }
            if (!validUid) {
               return false;
            }
         }
         
         // Package rules compare the package name from ClientInfo, which is the fixed default set
         // there.
         if (packages != null && packages.length > 0) {
            boolean validPacakge = false;
            for (String validatingPackage : packages) {
               if (clientInfo.getPackageName().equals(validatingPackage)) {
                  validPacakge = true;
                  break;
               }
            }
            if (!validPacakge) {
               return false;
            }
         }

         if (excludePackages != null && excludePackages.length > 0) {
            boolean validPacakge = true;
            for (String validatingPackage : excludePackages) {
               if (clientInfo.getPackageName().equals(validatingPackage)) {
                  validPacakge = false;
                  break;
               }
            }
            if (!validPacakge) {
               return false;
            }
         }
         
         // Every listed package must be installed; the first missing one fails the check. Each
         // entry calls isPackageInstalled at validation time.
         if (packagesInstalled != null && packagesInstalled.length > 0) {
            boolean validPacakgesInstalled = true;
            for (String validatingPackageInstall : packagesInstalled) {
               if (!clientInfo.isPackageInstalled(validatingPackageInstall)) {
                  validPacakgesInstalled = false;
                  break;
               }
            }
            if (!validPacakgesInstalled) {
               return false;
            }
         }
         
         // No listed package may be installed; the first installed one fails the check.
         if (packagesNotInstalled != null && packagesNotInstalled.length > 0) {
            boolean validPacakgesNotInstalled = true;
            for (String validatingPackageNotInstall : packagesNotInstalled) {
               if (clientInfo.isPackageInstalled(validatingPackageNotInstall)) {
                  validPacakgesNotInstalled = false;
                  break;
               }
            }
            if (!validPacakgesNotInstalled) {
               return false;
            }
         }
         
         // Market include and exclude lists follow the same exact-match rules as the country
         // lists.
         if (markets != null && markets.length > 0) {
            boolean validMarket = false;
            for (String market : markets) {
               if (clientInfo.getMarket().equals(market)) {
                  validMarket = true;
                  break;
               }
            }
            if (!validMarket) {
               return false;
            }
         }

         if (excludeMarkets != null && excludeMarkets.length > 0) {
            boolean validMarket = true;
            for (String market : excludeMarkets) {
               if (clientInfo.getMarket().equals(market)) {
                  validMarket = false;
                  break;
               }
            }
            if (!validMarket) {
               return false;
            }
         }
      }
      
      // Optionally perform a chance check once all other filters have passed.
      if (checkChance) {
         // Reached only when clientInfo is null or every filter passed, so no random number is
         // drawn for a client already rejected.
         return checkChance();
      }
      else {
         return true;
      }
   }

   /**
    * Draws an int from RandomUtil between 1 and 100 and returns false when it is at or below the
    * chance value, true otherwise or when chance is empty. With chance "30", a draw of 25 returns
    * false and a draw of 31 returns true.
    */
   public boolean checkChance() {
      if (!Util.isEmpty(chance)) {
         int randomNumber = RandomUtil.getRandomInt(1, 100);
         if (randomNumber <= Util.stringToInt(chance)) {
            return false;
         }
         else {
            return true;
         }
      }
      else {
         return true;
      }
   }
   
   /**
    * Get the name
    * @return the name
    */
   public String getName() {
      return name;
   }

   /**
    * Get the chance
    * @return the chance
    */
   public String getChance() {
      return chance;
   }
   
   /**
    * Get the minStorage
    * @return the minStorage
    */
   public String getMinStorage() {
      return minStorage;
   }

   /**
    * Get the minMemory
    * @return the minMemory 
    */
   public String getMinMemory() {
      return minMemory;
   }

   /**
    * Get the minId
    * @return the minId
    */
   public String getMinId() {
      return minId;
   }

   /**
    * Get the maxId
    * @return the maxId
    */
   public String getMaxId() {
      return maxId;
   }

   /**
    * Get the minFirstVersion
    * @return the minFirstVersion
    */
   public String getMinFirstVersion() {
      return minFirstVersion;
   }

   /**
    * Get the maxFirstVersion
    * @return the maxFirstVersion
    */
   public String getMaxFirstVersion() {
      return maxFirstVersion;
   }

   /**
    * Get the minVersion
    * @return the minVersion
    */
   public String getMinVersion() {
      return minVersion;
   }

   /**
    * Get the maxVersion
    * @return the maxVersion
    */
   public String getMaxVersion() {
      return maxVersion;
   }

   /**
    * Returns the prompt text rather than the threshold, so it is null when no text was given or
    * isValid found the client at or past upgradePromptVersion.
    */
   public String getUpgradePromptVersion() {
      return upgradePromptVersionText;
   }
   
   /**
    * Get the countryCodes
    * @return the countryCodes
    */
   public String[] getCountryCodes() {
      // The list getters return the parsed arrays themselves, null when the attribute was empty.
      return countryCodes;
   }

   /**
    * Get the excludeCountryCodes
    * @return the excludeCountryCodes
    */
   public String[] getExcludeCountryCodes() {
      return excludeCountryCodes;
   }

   /**
    * Get the devices
    * @return the devices
    */
   public String[] getDevices() {
      return devices;
   }

   /**
    * Get the excludeDevices
    * @return the excludeDevices
    */
   public String[] getExcludeDevices() {
      return excludeDevices;
   }

   /**
    * Get the uids
    * @return the uids
    */
   public String[] getUids() {
      return uids;
   }

   /**
    * Get the excludeUids
    * @return the excludeUids
    */
   public String[] getExcludeUids() {
      return excludeUids;
   }
   
   /**
    * Exposes the snapshot passed at construction, possibly null.
    */
   public ClientInfo getClientInfo() {
      return clientInfo;
   }

}
