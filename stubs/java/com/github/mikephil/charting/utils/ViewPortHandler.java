package com.github.mikephil.charting.utils;

/**
 * Stand-in for the MPAndroidChart 2.x class of the same name (not served here).
 * Only named in the ValueFormatter signature; it holds nothing here.
 */
public class ViewPortHandler {
}
