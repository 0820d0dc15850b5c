/*
 * Collects fifty named int constants in a final class for other code to refer to by name. Every
 * field is a static final int set from a literal, so the compiler treats it as a compile-time
 * constant, copying the number into each reading class and allowing it as a switch case label. A
 * changed value reaches those readers only after they are recompiled. The class keeps no other
 * state and defines no methods.
 */
package app.res2;

/**
 * Final, so it cannot be subclassed; fields are accessed statically.
 */
public final class PluralRes {
    /**
     * Suffix order does not match value order: plural1 is 2131886617 while plural3 is 2131886243.
     */
    public final static int plural1 = 2131886617;
    public final static int plural2 = 2131886567;
    public final static int plural3 = 2131886243;
    public final static int plural4 = 2131886578;
    public final static int plural5 = 2131886628;
    public final static int plural6 = 2131886380;
    public final static int plural7 = 2131886264;
    public final static int plural8 = 2131886630;
    public final static int plural9 = 2131886456;
    public final static int plural10 = 2131886631;
    public final static int plural11 = 2131886627;
    public final static int plural12 = 2131886634;
    public final static int plural13 = 2131886637;
    /**
     * plural14, plural15, plural17, plural19, plural21, plural23, plural25, plural26, plural28,
     * plural30 and plural31 hold 2131886639 to 2131886649 in order, with other names declared
     * between them.
     */
    public final static int plural14 = 2131886639;
    public final static int plural15 = 2131886640;
    public final static int plural16 = 2131886568;
    public final static int plural17 = 2131886641;
    public final static int plural18 = 2131886569;
    public final static int plural19 = 2131886642;
    public final static int plural20 = 2131886575;
    public final static int plural21 = 2131886643;
    public final static int plural22 = 2131886276;
    public final static int plural23 = 2131886644;
    public final static int plural24 = 2131886576;
    public final static int plural25 = 2131886645;
    public final static int plural26 = 2131886646;
    public final static int plural27 = 2131886579;
    public final static int plural28 = 2131886647;
    public final static int plural29 = 2131886629;
    public final static int plural30 = 2131886648;
    public final static int plural31 = 2131886649;
    public final static int plural32 = 2131886319;
    public final static int plural33 = 2131886651;
    public final static int plural34 = 2131886656;
    /**
     * plural35 holds the smallest value, 2131886241; plural47, plural3 and plural37 follow at
     * 2131886242 to 2131886244.
     */
    public final static int plural35 = 2131886241;
    public final static int plural36 = 2131886657;
    public final static int plural37 = 2131886244;
    public final static int plural38 = 2131886658;
    public final static int plural39 = 2131886566;
    public final static int plural40 = 2131886659;
    public final static int plural41 = 2131886263;
    public final static int plural42 = 2131886660;
    public final static int plural43 = 2131886265;
    public final static int plural44 = 2131886661;
    public final static int plural45 = 2131886626;
    public final static int plural46 = 2131886662;
    public final static int plural47 = 2131886242;
    /**
     * plural48, at 2131886695, is the largest value here.
     */
    public final static int plural48 = 2131886695;
    public final static int plural49 = 2131886583;
    public final static int plural50 = 2131886580;
}
