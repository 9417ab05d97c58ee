package com.mathworks.services.lmgr;

import java.util.ArrayList;
import java.util.List;

public class DemoFeatureList {

   // List to store feature name and corresponding exp date
   private List<DemoFeature> featureExpDateMap = new ArrayList<DemoFeature>();

   /**
    * Constructs a new <b>DemoFeatureList</b> object.
    */
   public DemoFeatureList() {
      nativeGetDemoData();
   }

   /**
    * Used by native library to return feature list and their
    * corresponding expiration dates for current demo license.
    *
    * @param fName String containing feature name
    * @param expDate String containing exp date of fName
    */
   private void addFeature(String fName, String expDate) {
      featureExpDateMap.add(new DemoFeature(fName, expDate));
   }

   /**
    * Retrieve the feature list and their
    * corresponding expiration dates for current demo
    * license.
    *
    * @return List
    */
   public final List<DemoFeature> getData() {
      return featureExpDateMap;
   }

   /**
    * Load the native library in a static block so that it is
    * loaded only once.
    */
   static {
      try {
         System.loadLibrary("nativelmgr");
      } catch (Throwable t) {
         // Unable to load library.  Currently not logging
         // an error.
      }
   }
   private native void nativeGetDemoData();
}
