/*
 * Checks that without a DisplayScaleFactor setting the scale factor reads as 1.0.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import org.junit.Test;

public class DisplayScaleFactorAbsentTest {

    @Test
    public void scaleFactorIsOneWithoutTheSetting() {
        assertEquals(1.0, DisplayScaleFactorSetting.getValue(), 0);
    }
}
