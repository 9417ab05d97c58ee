/*
 * Carries the preferences, the key and an event type code to listeners; PREF_CHANGE is the only
 * code defined, though the constructor accepts any int.
 */
package com.mathworks.services;

public class PrefEvent
{
  public static final int PREF_CHANGE  = 1;

  private Prefs fPrefs       = null;
  private String  fPrefKey   = null;
  private int     fEventType = 0;

  public PrefEvent(Prefs prefs, String key, int type)
  {
    fPrefs       = prefs;
    fPrefKey     = key;
    fEventType   = type;
  }

  public int getEventType()
  {
    return fEventType;
  }

  public String getPrefKey()
  {
    return fPrefKey;
  }

  public Prefs getPrefs()
  {
    return fPrefs;
  }
}
