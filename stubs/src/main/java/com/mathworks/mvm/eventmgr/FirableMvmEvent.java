/*
 * Stand-in for MATLAB's MVM event manager (a host): an event that MATLAB's C++ side can fire.
 */
package com.mathworks.mvm.eventmgr;

public interface FirableMvmEvent {
}
