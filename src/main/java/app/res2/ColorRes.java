/*
 * Holds sixteen named int constants, each a compile-time constant that the compiler copies into
 * the classes that read it, so changing a value means recompiling those readers.
 */
package app.res2;

public final class ColorRes {
    /**
     * Values are unordered: color1 is 2131100239 but color2 is 2131099743.
     */
    public final static int color1 = 2131100239;
    public final static int color2 = 2131099743;
    public final static int color3 = 2131100207;
    public final static int color4 = 2131099746;
    public final static int color5 = 2131100208;
    public final static int color6 = 2131100266;
    public final static int color7 = 2131100267;
    public final static int color8 = 2131100270;
    public final static int color9 = 2131100205;
    public final static int color10 = 2131100206;
    public final static int color11 = 2131099711;
    public final static int color12 = 2131099744;
    public final static int color13 = 2131100213;
    public final static int color14 = 2131099745;
    public final static int color15 = 2131100204;
    public final static int color16 = 2131099739;
}
