package com.mathworks.services;

/**
 * This class is a placeholder for Integer data values
 * that represent a 24 bit RGB color (8 bit color intensities
 * for red, green, and blue).
 */
final class RGBInteger
{
    private final int fRGB;

    RGBInteger(int rgb)
    {
        fRGB = rgb;
    }

    public int intValue()
    {
        return fRGB;
    }

    public int hashCode()
    {
        return fRGB;
    }

    public String toString()
    {
        return Integer.toString(fRGB, 10);
    }
}
