/*
 * Holds four int constants whose values run 2130772006 to 2130772009 out of name order.
 */
package app.res2;

public final class StyleableRes {
    public final static int styleable1 = 2130772008;
    public final static int styleable2 = 2130772006;
    public final static int styleable3 = 2130772009;
    public final static int styleable4 = 2130772007;
}
