/*
 * Snapshots facts about the running app and device at construction: install and group ids, first
 * and current version codes, Android version, memory class, free storage, country, model, public
 * id, market and package name. FilterNode compares these values against its targeting attributes,
 * and each parsed node receives this same instance. Only isPackageInstalled queries the device
 * again later, through the stored application context, and the ad status interface is the only
 * field with a setter.
 */
package com.alriria.appcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.alriria.adcontrol.AdStatusInterface;
import com.alriria.util.Util;

import java.util.Locale;

public class ClientInfo {

   private static final String LOG_TAG = "ClientInfo";
   
   /**
    * Used for packageName regardless of the context's real package, so package and excludePackage
    * filters always compare against this value.
    */
   private static final String DEFAULT_PACKAGE_NAME = "com.alriria.drawdown";
   
   private int clientId = 0;
   private int groupId = 0;
   private int firstVersion = 0;
   private int version = 0;
   /**
    * Set by the field initializer, which runs before init, so both constructors get the same
    * value.
    */
   private int androidVersion = Util.getAndroidVersion();
   private int memoryClass = 0;
   private int internalStorage = 0;
   private String countryCode;
   private String device;
   private String uid;
   private String packageName;
   private String market;
   
   private Context appContext;

   private AdStatusInterface adStatusInterface = null;

   public ClientInfo(Context context) {
      init(context);
   }
   
   /**
    * Assigns the interface before init; the single-argument constructor leaves it null until
    * setAdStatusInterface is called.
    */
   public ClientInfo(Context context, AdStatusInterface adStatusInterface) {
      this.adStatusInterface = adStatusInterface;
      init(context);
   }
   
   private void init(Context context) {
      this.packageName = DEFAULT_PACKAGE_NAME;
      // Keeps the application context for later isPackageInstalled calls.
      this.appContext = context.getApplicationContext();
      Log.i(LOG_TAG, "Client Package Name: " + packageName);
      market = Util.getMarket(context);
      
      firstVersion = Util.getFirstInstalledVersion(context);
      version = Util.getVersionCode(context);
      Log.i(LOG_TAG, "First Version: " + firstVersion);
      clientId = Util.getInstallId(context);
      groupId = Util.getGroupId(context);
      memoryClass = Util.getMemoryClass(context);
      internalStorage = Util.getFreeStorage();
      Locale locale;
      Resources resources = context.getResources();
      // countryCode stays null when resources, configuration or locale is missing; otherwise it is
      // the locale's three-letter ISO country code, a form like USA rather than US.
      if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().locale != null) {
         locale = resources.getConfiguration().locale;
         if (locale != null) {
            countryCode = locale.getISO3Country();
         }
      }
      uid = Util.getRMPublicId(context);
      // Build.MODEL is the device model name that device and excludeDevice filters must match
      // exactly.
      device = Build.MODEL;
   }

   /**
    * Get the clientId
    * @return the clientId
    */
   public int getClientId() {
      return clientId;
   }

   /**
    * Get the groupId
    * @return the groupId
    */
   public int getGroupId() {
      return groupId;
   }

   /**
    * Get the firstVersion
    * @return the firstVersion
    */
   public int getFirstVersion() {
      return firstVersion;
   }

   /**
    * Get the version
    * @return the version
    */
   public int getVersion() {
      return version;
   }
   
   /**
    * Get the androidVersion
    * @return the androidVersion
    */
   public int getAndroidVersion() {
      return androidVersion;
   }

   /**
    * Get the memoryClass
    * @return the memoryClass
    */
   public int getMemoryClass() {
      return memoryClass;
   }

   /**
    * Get the internalStorage
    * @return the internalStorage
    */
   public int getInternalStorage() {
      return internalStorage;
   }

   /**
    * Get the countryCode
    * @return the countryCode
    */
   public String getCountryCode() {
      return countryCode;
   }

   /**
    * Get the device
    * @return the device
    */
   public String getDevice() {
      return device;
   }

   /**
    * Get the uid
    * @return the uid
    */
   public String getUid() {
      return uid;
   }

   /**
    * Get the packageName
    * @return the packageName
    */
   public String getPackageName() {
      return packageName;
   }
   
   public String getMarket() {
      return market;
   }

   /**
    * Queries at call time, so the answer can reflect packages installed after construction.
    */
   public boolean isPackageInstalled(String packageName) {
      return Util.isPackageInstalled(appContext, packageName);
   }
   
   public AdStatusInterface getAdStatusInterface() {
      return adStatusInterface;
   }

   public void setAdStatusInterface(AdStatusInterface adStatusInterface) {
      this.adStatusInterface = adStatusInterface;
   }   
}
