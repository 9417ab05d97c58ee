/*
 * Holds an immutable count of failed reconnect attempts as an event that can be fired. Its
 * event-type string and its conversions to and from native handles come from native methods backed
 * by the library loaded in the static block. Two events are equal when their counts match.
 */
package com.mathworks.services.lmgr.events;

import com.mathworks.mvm.eventmgr.FirableMvmEvent;

public final class LicServerReconnectAttempt implements FirableMvmEvent {

    static {
        // A load failure is swallowed, so the class still initializes, but native calls would then
        // throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("nativeservices");
        } catch (Throwable ignored) {
        }

    }

    private final int fNumFailedAttempts;

    public LicServerReconnectAttempt(int numFailedAttempts) {
        this.fNumFailedAttempts = numFailedAttempts;
    }

    public static String getStaticEventType() {
        return nativeGetCppEventType();
    }

    public String toString() {
        // The count is left out, so unequal events print identically.
        return this.getClass().getSimpleName();
    }

    public boolean equals(Object obj) {
        // `instanceof` rejects null, then the typed overload compares counts.
        return obj instanceof LicServerReconnectAttempt && this.equals((LicServerReconnectAttempt) obj);
    }

    public boolean equals(LicServerReconnectAttempt event) {
        return event != null && this.getNumberOfFailedAttempts() == event.getNumberOfFailedAttempts();
    }

    public int getNumberOfFailedAttempts() {
        return this.fNumFailedAttempts;
    }

    private static native String nativeGetCppEventType();

    /**
     * These overloads convert a native handle to an event, and an event back to a handle.
     */
    private static native LicServerReconnectAttempt nativeFactory(long nativeHandle);

    private static native long nativeFactory(LicServerReconnectAttempt event);
}
