/*
 * Callback interface whose prefChanged method receives a PrefEvent describing a preference change.
 */
package com.mathworks.services;

import java.util.EventListener;

public interface PrefListener extends EventListener
{
  public void prefChanged(PrefEvent e);
}
