/*
 * Holds three fixed int constants that other code reads by name.
 */
package app.res2;

public final class AnimRes {
    public final static int anim1 = 2131427388;
    public final static int anim2 = 2131427330;
    public final static int anim3 = 2131427376;
}
