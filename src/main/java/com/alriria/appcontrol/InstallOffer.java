package com.alriria.appcontrol;

import android.util.Log;

import com.alriria.util.Util;

public class InstallOffer {

   private static final String LOG_TAG = "InstallOffer";
   
   private String packageName;
   private long creditOffer;
   private String offerId;
   
   public InstallOffer(String packageName, long creditOffer, String offerId) {
      this.packageName = packageName;
      this.creditOffer = creditOffer;
      this.offerId = offerId;
   }
   
   /**
    * Parses "package:credits:offerId". If the first colon is missing or last, all fields stay
    * unset; if the second is missing or last, only the package is set.
    */
   public InstallOffer(String encodedOffer) {
      int index = encodedOffer.indexOf(':');
      // index + 1 < length requires at least one character after the colon.
      if (index >= 0 && index + 1 < encodedOffer.length()) {
         packageName = encodedOffer.substring(0, index);
         String remainder = encodedOffer.substring(index + 1);
         
         index = remainder.indexOf(':');
         if (index >= 0 && index + 1 < remainder.length()) {
            String value = remainder.substring(0, index);
            if (value != null) {
               creditOffer = Util.stringToLong(value);
            }
            // Everything after the second colon is the id, so an id may itself contain colons.
            offerId = remainder.substring(index + 1);
         }
      }
      
      Log.i(LOG_TAG, "Install Offer Decoded - Package: " + packageName + ", Offer Credits: " + creditOffer + ", Offer Id: " + offerId);
   }
   
   public String encode() {
      // Inverse of the decoding constructor; a package name containing a colon will not decode
      // back the same.
      return packageName + ":" + creditOffer + ":" + offerId;
   }
   
   /**
    * Get the packageName
    * @return the packageName
    */
   public String getPackageName() {
      return packageName;
   }

   /**
    * Set the packageName
    * @param packageName new value to assign
    */
   public void setPackageName(String packageName) {
      this.packageName = packageName;
   }

   /**
    * Get the creditOffer
    * @return the creditOffer
    */
   public long getCreditOffer() {
      return creditOffer;
   }

   /**
    * Set the creditOffer
    * @param creditOffer new value to assign
    */
   public void setCreditOffer(long creditOffer) {
      this.creditOffer = creditOffer;
   }

   /**
    * Get the offerId
    * @return the offerId
    */
   public String getOfferId() {
      return offerId;
   }

   /**
    * Set the offerId
    * @param offerId new value to assign
    */
   public void setOfferId(String offerId) {
      this.offerId = offerId;
   }
   
}
