package com.mathworks.services;

import java.util.Date;

/**
 * Class to access native systems services such as locale-sensitive date formatting
 */
public class SystemServices {

    static {
        try {
            System.loadLibrary("nativeservices");//$NON-NLS-$
        } catch (final UnsatisfiedLinkError unsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace();//$NON-NLS-$
        }
    }

    /**
     * Natively format the Date and Time using the current locale
     * 
     * @param date a {@code java.util.Date} containing the data to be formatted
     * 
     * @return a Locale-sensitive representation of date and time
     */
    public static String formatDateTime(final Date date) {
        return nativeFormatDateTime(date.getTime());
    }

    /**
     * Gets the number of CPUs available.
     * 
     * @return the number of CPUs
     */
    public static int getNumberOfProcessors() {
        return nativeGetNumberOfProcessors();
    }

    /**
     * To be called only when the structure which receives streamed text is empty. If this method is called when the
     * text view widget already has events, the text field in those events will be empty.
     * 
     */
    public static void enableSinkTextEventPublishing() {
        nativeEnableSinkTextEventPublishing();
    }

    /**
     * Disables publishing of text stream events
     * 
     */
    public static void disableSinkTextEventPublishing() {
        nativeDisableSinkTextEventPublishing();
    }

    private SystemServices() {
        // Prevent instantiation
    }

    private static native int nativeGetNumberOfProcessors();

    private static native String nativeFormatDateTime(long numberOfMilliseconds);

    private static native void nativeEnableSinkTextEventPublishing();

    private static native void nativeDisableSinkTextEventPublishing();
}
