/*
 * Cubic easing curves that move a value from begin to begin + change over duration. easeInOut runs
 * the curve over each half of the duration.
 */
package com.melvovio.boost.helpers.view.utils;

public class Cubic implements Easing {
    @Override
    public double easeIn(double time, double begin, double change, double duration) {
        // time becomes time/duration, so time 1 of duration 2 gives 0.5 and the result is begin +
        // 0.125 * change.
        return change * (time /= duration) * time * time + begin;
    }

    @Override
    public double easeOut(double time, double begin, double change, double duration) {
        return change * ((time = time / duration - 1) * time * time + 1) + begin;
    }

    @Override
    public double easeInOut(double time, double begin, double change, double duration) {
        if ((time = time / (duration / 2)) < 1) return change / 2 * time * time * time + begin;
        return change / 2 * ((time -= 2) * time * time + 2) + begin;
    }
}
