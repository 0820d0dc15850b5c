/*
 * Collects seventy-eight named int constants in one final class for other code to refer to by
 * name. Each field is static, final and initialized from a literal, which makes it a compile-time
 * constant. Readers in other classes get a copy of the number baked in when they compile, so a
 * changed value here reaches them only after they are rebuilt. The fields may also be used as
 * switch case labels. Nothing else is stored and no behavior is defined.
 */
package app.res2;

/**
 * Final, so no subclass can add to it; all access goes through static fields on the class name.
 */
public final class DimenRes {
    /**
     * dimen1 and dimen2 hold adjacent values, 2131165695 and 2131165696, but most neighboring
     * names do not, so suffix order says nothing about value order.
     */
    public final static int dimen1 = 2131165695;
    public final static int dimen2 = 2131165696;
    public final static int dimen3 = 2131165718;
    public final static int dimen4 = 2131165599;
    public final static int dimen5 = 2131165720;
    public final static int dimen6 = 2131165319;
    public final static int dimen7 = 2131165738;
    public final static int dimen8 = 2131165281;
    /**
     * dimen9, dimen10 and dimen11 form a run of three consecutive values, 2131165749 to
     * 2131165751.
     */
    public final static int dimen9 = 2131165749;
    public final static int dimen10 = 2131165750;
    public final static int dimen11 = 2131165751;
    public final static int dimen12 = 2131165762;
    public final static int dimen13 = 2131165764;
    public final static int dimen14 = 2131165769;
    public final static int dimen15 = 2131165416;
    public final static int dimen16 = 2131165774;
    public final static int dimen17 = 2131165780;
    public final static int dimen18 = 2131165783;
    public final static int dimen19 = 2131165609;
    public final static int dimen20 = 2131165785;
    public final static int dimen21 = 2131165789;
    public final static int dimen22 = 2131165299;
    public final static int dimen23 = 2131165790;
    public final static int dimen24 = 2131165791;
    public final static int dimen25 = 2131165792;
    public final static int dimen26 = 2131165794;
    public final static int dimen27 = 2131165800;
    /**
     * dimen28 through dimen31 hold the consecutive values 2131165806 to 2131165809.
     */
    public final static int dimen28 = 2131165806;
    public final static int dimen29 = 2131165807;
    public final static int dimen30 = 2131165808;
    public final static int dimen31 = 2131165809;
    public final static int dimen32 = 2131165289;
    /**
     * dimen33, at 2131165814, is the largest value in this class.
     */
    public final static int dimen33 = 2131165814;
    public final static int dimen34 = 2131165611;
    public final static int dimen35 = 2131165304;
    /**
     * dimen36, dimen38, dimen39, dimen40, dimen41 and dimen43 hold 2131165612 to 2131165617 in
     * order, with dimen37 and dimen42 declared between them holding unrelated values.
     */
    public final static int dimen36 = 2131165612;
    public final static int dimen37 = 2131165608;
    public final static int dimen38 = 2131165613;
    public final static int dimen39 = 2131165614;
    public final static int dimen40 = 2131165615;
    public final static int dimen41 = 2131165616;
    public final static int dimen42 = 2131165320;
    public final static int dimen43 = 2131165617;
    public final static int dimen44 = 2131165323;
    public final static int dimen45 = 2131165622;
    public final static int dimen46 = 2131165325;
    public final static int dimen47 = 2131165623;
    public final static int dimen48 = 2131165294;
    public final static int dimen49 = 2131165630;
    public final static int dimen50 = 2131165326;
    public final static int dimen51 = 2131165631;
    public final static int dimen52 = 2131165632;
    public final static int dimen53 = 2131165591;
    public final static int dimen54 = 2131165633;
    public final static int dimen55 = 2131165610;
    public final static int dimen56 = 2131165637;
    public final static int dimen57 = 2131165638;
    public final static int dimen58 = 2131165298;
    public final static int dimen59 = 2131165639;
    public final static int dimen60 = 2131165671;
    /**
     * dimen61 holds 2131165279, the smallest value here; dimen73 and dimen8 follow at 2131165280
     * and 2131165281.
     */
    public final static int dimen61 = 2131165279;
    public final static int dimen62 = 2131165672;
    public final static int dimen63 = 2131165286;
    public final static int dimen64 = 2131165674;
    public final static int dimen65 = 2131165310;
    public final static int dimen66 = 2131165678;
    public final static int dimen67 = 2131165287;
    public final static int dimen68 = 2131165679;
    public final static int dimen69 = 2131165290;
    public final static int dimen70 = 2131165680;
    public final static int dimen71 = 2131165603;
    public final static int dimen72 = 2131165691;
    public final static int dimen73 = 2131165280;
    public final static int dimen74 = 2131165692;
    public final static int dimen75 = 2131165593;
    public final static int dimen76 = 2131165693;
    public final static int dimen77 = 2131165694;
    /**
     * dimen78, the last field, holds 2131165592, close to dimen53 at 2131165591 and dimen75 at
     * 2131165593 despite their distant names.
     */
    public final static int dimen78 = 2131165592;
}
