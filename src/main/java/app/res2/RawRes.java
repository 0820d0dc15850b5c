/*
 * Holds eleven named int constants that the compiler inlines into every class reading them, so
 * value changes need those readers rebuilt.
 */
package app.res2;

public final class RawRes {
    /**
     * raw7 holds the smallest value, 2131231117, and raw4 the largest, 2131231397; raw8, raw9 and
     * raw3 hold the consecutive values 2131231361 to 2131231363.
     */
    public final static int raw1 = 2131231339;
    public final static int raw2 = 2131231381;
    public final static int raw3 = 2131231363;
    public final static int raw4 = 2131231397;
    public final static int raw5 = 2131231373;
    public final static int raw6 = 2131231375;
    public final static int raw7 = 2131231117;
    public final static int raw8 = 2131231361;
    public final static int raw9 = 2131231362;
    public final static int raw10 = 2131231372;
    public final static int raw11 = 2131231337;
}
