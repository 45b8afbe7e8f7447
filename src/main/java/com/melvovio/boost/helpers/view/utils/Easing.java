/*
 * Contract for easing curves that map elapsed time to an interpolated value.
 */
package com.melvovio.boost.helpers.view.utils;

public interface Easing {
    double easeIn(double time, double begin, double change, double duration);

    double easeOut(double time, double begin, double change, double duration);

    double easeInOut(double time, double begin, double change, double duration);
}
