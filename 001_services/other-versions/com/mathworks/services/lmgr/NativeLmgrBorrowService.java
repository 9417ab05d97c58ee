package com.mathworks.services.lmgr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeLmgrBorrowService implements LmgrBorrowService
{
    private static native void nativeGetAllInfo(ArrayList featureList);
    
    private static native boolean nativeHasBorrowableLicense();

    private static native int nativeAutoBorrowModeOn(String returnDate, final StringBuffer lastErrorCode);
    
    private static native void nativeAutoBorrowModeOff();
    
    private static native int nativeBorrowFeature(String featureName, String returnDate);
    
    private static native int nativeReturnFeature(String featureName);

    private static native boolean nativeGetAutoBorrowMode();

    private static native String nativeGetErrorMsg(int errorCode, String featureName);

    public NativeLmgrBorrowService(final String jniLibraryDir) throws JNIException {
        final String nativelibname = System.mapLibraryName("nativelmgr");
        String nativeLibPath;

        if (jniLibraryDir.endsWith(File.separator)) {
            nativeLibPath = jniLibraryDir + nativelibname;
        } else {
            nativeLibPath = jniLibraryDir + File.separator + nativelibname;
        }

        try {
            System.load(nativeLibPath);
        } catch (SecurityException e) {
            throw new JNIException(e);
        } catch (UnsatisfiedLinkError e) {
            throw new JNIException(e);
        } catch (NullPointerException e) {
            throw new JNIException(e);
        } catch (Throwable e) {
            throw new JNIException(e);
        }
    }

    /**
     * Return information about all features (licenses).
     * @return A list of <code>FeatureData</code> data objects
     */
    public Collection<FeatureData> getFeatureData()
    {
        final ArrayList featureList = new ArrayList();

        nativeGetAllInfo(featureList);

        return featureList;
    }

    /**
     * Borrow a given license feature for the specified number of days.
     * @param featureName Name of the feature to be borrowed
     * @param days Number of days to borrow the license
     * @return Status of the borrow
     * @exception NullPointerException if feature name is null
     * @exception IllegalArgumentException if days is not greater than zero
     */
    public int borrowFeature(final String featureName, final int days)
    {
        if (featureName == null)
        {
            throw new NullPointerException("Feature name parameter is NULL.");
        }
        if (days <= 0)
        {
            throw new IllegalArgumentException("Number of days to borrow MUST be greater than zero.");
        }
        final String flexBorrowDate = getFlexBorrowDateFormat(days);
        if (!checkDateStringFormat(flexBorrowDate))
        {
            throw new IllegalArgumentException("Date is not of the [dd-MMM-yyyy HH:mm] format");
        }
        return nativeBorrowFeature(featureName, flexBorrowDate);
    }

    /**
     * Start automatic borrowing for the specified number of days.
     * @param days Number of days to borrow the license
     * @param lastErrorCode Last error code of starting a license borrow
     * @return Status of the borrow
     */
    public int autoBorrowModeOn(final int days, final StringBuffer lastErrorCode)
    {
        if (days <= 0)
        {
            throw new IllegalArgumentException("Number of days to borrow MUST be greater than zero.");
        }
        final String flexBorrowDate = getFlexBorrowDateFormat(days);
        if (!checkDateStringFormat(flexBorrowDate))
        {
            throw new IllegalArgumentException("Date is not of the [dd-MMM-yyyy HH:mm] format");
        }
        return nativeAutoBorrowModeOn(flexBorrowDate, lastErrorCode);
    }

    /**
     * Disable automatic license borrowing.
     */
    public void autoBorrowModeOff()
    {
        nativeAutoBorrowModeOff();
    }

    /**
     * Find out if automatic borrowing is on or off.
     * @return Boolean, true if automatic borrowing is on
     */
    public boolean getAutoBorrowMode()
    {
        return nativeGetAutoBorrowMode();
    }

    /**
     * Return (give back) a borrowed license feature.
     * @param featureName Name of the feature to return
     * @return Return status
     * @exception NullPointerException if feature name is null
     */
    public int returnFeature(final String featureName)
    {
        if (featureName == null)
        {
            throw new NullPointerException("Feature name parameter is NULL.");
        }
        return nativeReturnFeature(featureName);
    }

    /**
     * Get an error message for a particular feature and error code.
     * @param featureName feature name whose error message is required
     * @param errorNumber number whose error message is required
     * @return Error message
     * @exception NullPointerException if feature name is null
     * @exception IllegalArgumentException if errorNumber is not less than zero
     */
    public String getErrorMessage(final String featureName, final int errorNumber)
    {
        if (featureName == null)
        {
            throw new NullPointerException("Feature name parameter is NULL.");
        }
        if (errorNumber >= 0)
        {
            throw new IllegalArgumentException("Error number must be a value LESS than zero.");
        }
        final String errorMessage = nativeGetErrorMsg(errorNumber, featureName);
        return errorMessage;
    }

    /**
     * Check whether there are any borrowable features.
     * @return true if there is a borrowable feature
     */
    public boolean hasBorrowableFeatures()
    {
        return nativeHasBorrowableLicense();
    }

    /**
     * Return the borrow end date in the format passed to the native calls.
     * @param days the number of days to borrow
     * @return Formatted string
     */
    private String getFlexBorrowDateFormat(final int days)
    {
        final Calendar cal = Calendar.getInstance();
        // The current day counts as the first borrow day
        cal.add(Calendar.DATE, days - 1);
        final Date date = cal.getTime();
        final SimpleDateFormat sf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
        return sf.format(date);
    }

    /**
     * Confirm that the given date string is in the expected format.
     */
    private boolean checkDateStringFormat(final String inputDate)
    {
        // dd-mmm-yyyy hh:mm expected.
        final Pattern datePattern = Pattern.compile("\\d\\d\\-\\D\\D\\D\\-\\d\\d\\d\\d\\s\\d\\d\\:\\d\\d");
        final Matcher match = datePattern.matcher(inputDate);
        return match.matches();
    }
}
