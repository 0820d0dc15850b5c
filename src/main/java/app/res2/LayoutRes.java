/*
 * Holds thirty-one named int constants, each a compile-time constant copied by the compiler into
 * every class that reads it, so changing one requires recompiling those readers. Values are not in
 * name order.
 */
package app.res2;

public final class LayoutRes {
    /**
     * The values fall into two separate groups: 2131558586 to 2131558600, and 2131559066 to
     * 2131559111.
     */
    public final static int layout1 = 2131559090;
    public final static int layout2 = 2131559066;
    public final static int layout3 = 2131558590;
    public final static int layout4 = 2131559072;
    public final static int layout5 = 2131559097;
    public final static int layout6 = 2131558598;
    public final static int layout7 = 2131558594;
    public final static int layout8 = 2131559101;
    public final static int layout9 = 2131558599;
    public final static int layout10 = 2131559103;
    public final static int layout11 = 2131559094;
    public final static int layout12 = 2131559104;
    public final static int layout13 = 2131559110;
    /**
     * layout14, at 2131559111, holds the largest value, just after layout13 at 2131559110.
     */
    public final static int layout14 = 2131559111;
    public final static int layout15 = 2131559067;
    public final static int layout16 = 2131559068;
    public final static int layout17 = 2131559070;
    public final static int layout18 = 2131558596;
    public final static int layout19 = 2131559071;
    public final static int layout20 = 2131559073;
    public final static int layout21 = 2131559098;
    public final static int layout22 = 2131558597;
    /**
     * layout23 holds the smallest value, 2131558586, with layout29 next at 2131558587.
     */
    public final static int layout23 = 2131558586;
    public final static int layout24 = 2131558591;
    public final static int layout25 = 2131558600;
    public final static int layout26 = 2131558593;
    public final static int layout27 = 2131558595;
    public final static int layout28 = 2131559092;
    public final static int layout29 = 2131558587;
    public final static int layout30 = 2131559089;
    public final static int layout31 = 2131559088;
}
