/*
 * Pairs a preference listener with the string given at construction; no code here changes either
 * value afterwards.
 */
package com.mathworks.services;

final class PrefChangeListener
{
    private PrefListener fListener;
    private String fToWhat;

    PrefChangeListener(PrefListener listener, String to_what)
    {
	fListener = listener;
	fToWhat = to_what;
    }

    public PrefListener getListener()
    {
	return fListener;
    }

    public String getString()
    {
	return fToWhat;
    }
}
