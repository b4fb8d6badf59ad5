/*
 * Contract for an ease-out curve and a symmetric ease-in-out curve, implemented by CubicEasing.
 */
package com.selnoza.photoedit.view.imagezoom.easing;

public interface Easing {
    public double easeOut(double t, double b, double c, double d);
    public double easeInOut(double t, double b, double c, double d);
}
