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

/**
 * An implementation of {@link LmgrBorrowService} that configures and delegates work to {@link BorrowAPI}.
 */
public class NativeLmgrBorrowService implements LmgrBorrowService {
    private static native void nativeGetAllInfo(ArrayList features);

    private static native int nativeAutoBorrowModeOn(String returnTime, StringBuffer errorBuff);

    private static native void nativeAutoBorrowModeOff();

    private static native int nativeBorrowFeature(String feature, String returnTime);

    private static native int nativeReturnFeature(String feature);

    private static native boolean nativeGetAutoBorrowMode();

    private static native String nativeGetErrorMsg(int errorNumber, String feature);

    private static native int nativeGetMaxBorrowHours();

    private final BorrowAPI nativeMethodProvider;

    /**
     * @param nativeLibDir The directory where the native library is located.
     * @throws JNIException Thrown when MATLAB fails to load libnativelmgr.
     */
    public NativeLmgrBorrowService(String nativeLibDir) throws JNIException {
        this(new NativeBorrowAPI(nativeLibDir));
    }

    /**
     * @param nativeMethodProvider the class to use to interact with native methods.
     */
    public NativeLmgrBorrowService(BorrowAPI nativeMethodProvider) {
        this.nativeMethodProvider = nativeMethodProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<FeatureData> getFeatureData() {
        ArrayList<FeatureData> features = new ArrayList<FeatureData>();
        nativeMethodProvider.getAllInfo(features);
        return features;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int borrowFeature(String feature, int days) {
        if (feature == null) {
            throw new NullPointerException("Feature name parameter is NULL.");
        }
        if (days <= 0) {
            throw new IllegalArgumentException("Number of days to borrow MUST be greater than zero.");
        }

        String flexBorrowDate = this.getFlexBorrowDateFormat(days);

        // validate date string format
        if (!this.checkDateStringFormat(flexBorrowDate)) {
            throw new IllegalArgumentException("Date is not of the [dd-MMM-yyyy HH:mm] format");
        }

        return nativeMethodProvider.borrowFeature(feature, flexBorrowDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int autoBorrowModeOn(int days, StringBuffer errorBuff) {
        if (days <= 0) {
            throw new IllegalArgumentException("Number of days to borrow MUST be greater than zero.");
        }

        String flexBorrowDate = this.getFlexBorrowDateFormat(days);

        // validate date string format
        if (!this.checkDateStringFormat(flexBorrowDate)) {
            throw new IllegalArgumentException("Date is not of the [dd-MMM-yyyy HH:mm] format");
        }

        return nativeMethodProvider.autoBorrowModeOn(flexBorrowDate, errorBuff);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void autoBorrowModeOff() {
        nativeMethodProvider.autoBorrowModeOff();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getAutoBorrowMode() {
        return nativeMethodProvider.getAutoBorrowMode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int returnFeature(String feature) {
        if (feature == null) {
            throw new NullPointerException("Feature name parameter is NULL.");
        }

        return nativeMethodProvider.returnFeature(feature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getErrorMessage(String feature, int errorNumber) {
        if (feature == null) {
            throw new NullPointerException("Feature name parameter is NULL.");
        }
        if (errorNumber >= 0) {
            throw new IllegalArgumentException("Error number must be a value LESS than zero.");
        }
        return nativeMethodProvider.getErrorMsg(errorNumber, feature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxBorrowHours() {
        return nativeMethodProvider.getMaxBorrowHours();
    }

    /**
     * Creates an FlexLM acceptable date format from number of days and current date.
     */
    private String getFlexBorrowDateFormat(int days) {
        // current time
        Calendar cal = Calendar.getInstance();
        // add the number of days minus one
        cal.add(Calendar.DATE, days - 1);
        // get the return date
        Date currentTime = cal.getTime();
        // format it
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);

        return formatter.format(currentTime);
    }

    /**
     * Compare the return date format with the format pattern [dd-MMM-yyyy HH:mm].
     *
     * @param returnDate The return date string to compare.
     * @return True if there is a match; false otherwise.
     */
    private boolean checkDateStringFormat(String returnDate) {
        // Create the date format pattern to match
        Matcher matcher = Pattern.compile("\\d\\d\\-\\D\\D\\D\\-\\d\\d\\d\\d\\s\\d\\d\\:\\d\\d").matcher(returnDate);

        return matcher.matches();
    }


    /**
     * An implementation of {@link BorrowAPI} that delegates actual work to native methods.
     * Instantiating an object of this class loads the libnativelmgr library.
     */
    private static class NativeBorrowAPI implements BorrowAPI {
        NativeBorrowAPI(String nativeLibDir) throws JNIException {
            String libName = System.mapLibraryName("nativelmgr");
            String dllPath;
            if (nativeLibDir.endsWith(File.separator)) {
                dllPath = nativeLibDir + libName;
            } else {
                dllPath = nativeLibDir + File.separator + libName;
            }
            try {
                System.load(dllPath);
            } catch (SecurityException sex) {
                throw new JNIException(sex);
            } catch (UnsatisfiedLinkError ule) {
                throw new JNIException(ule);
            } catch (NullPointerException ne) {
                throw new JNIException(ne);
            } catch (Throwable t) {
                throw new JNIException(t);
            }
        }

        @Override
        public void getAllInfo(ArrayList features) {
            nativeGetAllInfo(features);
        }

        @Override
        public int autoBorrowModeOn(String returnTime, StringBuffer errorBuff) {
            return nativeAutoBorrowModeOn(returnTime, errorBuff);
        }

        @Override
        public void autoBorrowModeOff() {
            nativeAutoBorrowModeOff();
        }

        @Override
        public int borrowFeature(String feature, String returnTime) {
            return nativeBorrowFeature(feature, returnTime);
        }

        @Override
        public int returnFeature(String feature) {
            return nativeReturnFeature(feature);
        }

        @Override
        public boolean getAutoBorrowMode() {
            return nativeGetAutoBorrowMode();
        }

        @Override
        public String getErrorMsg(int errorNumber, String feature) {
            return nativeGetErrorMsg(errorNumber, feature);
        }

        @Override
        public int getMaxBorrowHours() {
            return nativeGetMaxBorrowHours();
        }
    }
}
