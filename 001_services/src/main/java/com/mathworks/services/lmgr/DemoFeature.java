/*
 * Holds a feature name and expiration date as strings, set once in the constructor with no
 * setters.
 */
package com.mathworks.services.lmgr;

public class DemoFeature {
   private String featureName;
   private String expirationDate;

   public DemoFeature(String fname, String edate){
      featureName = fname;
      expirationDate = edate;
   }

   public String getFeatureName(){
      return featureName;
   }

   public String getExpirationDate(){
      return expirationDate;
   }
}
