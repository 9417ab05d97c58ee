package com.mathworks.services;

/**
 *  The <code>ObjectRegistryListener</code> is an interface which must be implemented
 *  by classes wishing to &quot;listen&quot; to the ObjectRegistry.
 */

public interface ObjectRegistryListener
{
  public void objectRegistered(ObjectRegistryEvent event);

  public void objectUnregistered(ObjectRegistryEvent event);

  public void objectChanged(ObjectRegistryEvent event);

  public void objectMoved(ObjectRegistryEvent event);

  public void transactionStarted(ObjectRegistryEvent event);

  public void transactionEnded(ObjectRegistryEvent event);
}
