/*
 * Holds forty-two named int constants in a final class so other code can use them by name. Each is
 * a static final int with a literal initializer, a compile-time constant copied into every reader
 * at its compile time and usable as a switch case label. Changing a value here takes effect in a
 * reader only after that reader is recompiled.
 */
package app.res2;

public final class StringRes {
    /**
     * Values are unordered: string1 is 2131952648 while string3 is 2131952113.
     */
    public final static int string1 = 2131952648;
    public final static int string2 = 2131952472;
    public final static int string3 = 2131952113;
    public final static int string4 = 2131952494;
    public final static int string5 = 2131952662;
    public final static int string6 = 2131952469;
    public final static int string7 = 2131952204;
    public final static int string8 = 2131952672;
    public final static int string9 = 2131952470;
    public final static int string10 = 2131952673;
    public final static int string11 = 2131952666;
    public final static int string12 = 2131952674;
    public final static int string13 = 2131952676;
    public final static int string14 = 2131952679;
    public final static int string15 = 2131952680;
    public final static int string16 = 2131952473;
    public final static int string17 = 2131952681;
    public final static int string18 = 2131952475;
    public final static int string19 = 2131952704;
    public final static int string20 = 2131952476;
    public final static int string21 = 2131952705;
    public final static int string22 = 2131952467;
    public final static int string23 = 2131952715;
    public final static int string24 = 2131952477;
    public final static int string25 = 2131952716;
    public final static int string26 = 2131952717;
    public final static int string27 = 2131952538;
    public final static int string28 = 2131952737;
    public final static int string29 = 2131952667;
    public final static int string30 = 2131952739;
    public final static int string31 = 2131952747;
    public final static int string32 = 2131952468;
    public final static int string33 = 2131952751;
    /**
     * string34, at 2131951894, is the smallest value here; string33, at 2131952751, is the
     * largest.
     */
    public final static int string34 = 2131951894;
    public final static int string35 = 2131952123;
    public final static int string36 = 2131952471;
    public final static int string37 = 2131952157;
    public final static int string38 = 2131952402;
    public final static int string39 = 2131952660;
    public final static int string40 = 2131952059;
    public final static int string41 = 2131952640;
    public final static int string42 = 2131952639;
}
