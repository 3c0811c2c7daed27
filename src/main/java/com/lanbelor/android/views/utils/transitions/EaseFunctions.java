/*
 * Exponential easing curves that map elapsed time t over duration d to a value starting at b and
 * moving by c. Ends the formulas only approach, such as t 0 for ease-in or t d for ease-out, are
 * returned exactly as b or b + c.
 */
package com.lanbelor.android.views.utils.transitions;

public class EaseFunctions {

    /*--- Exponential easing, dependent on time ---*/

    public static float easeInExpo(float t, float b, float c, float d) {
        return (t == 0) ? b : c * ((float) Math.pow(2, 10 * (t / d - 1))) + b;
    }

    public static float easeOutExpo(float t, float b, float c, float d) {
        return (t == d) ? b + c : c * (-(float) Math.pow(2, -10 * t / d) + 1) + b;
    }

    public static float easeInOutExpo(float t, float b, float c, float d) {
        if (t == 0) {
            return b;
        } else if (t == d) {
            return b + c;
        } else if ((t /= d / 2) < 1) {
            return c / 2 * ((float) Math.pow(2, 10 * (t - 1))) + b;
        } else {
            return c / 2 * (-(float) Math.pow(2, -10 * --t) + 2) + b;
        }
    }
}
