/*
 * Groups seventy named int constants in one final class so other code can refer to each value by
 * name instead of by its raw number. Every field is static, final and set from a literal, so each
 * is a compile-time constant. The compiler copies the number into every class that reads it, and
 * such fields may also serve as case labels in a switch statement. Changing a value here therefore
 * takes effect in a reading class only once that class is recompiled. The class holds no other
 * state and no methods.
 */
package app.res2;

/**
 * Declared final so it cannot be subclassed; code reads the fields through the class name, with no
 * instance needed.
 */
public final class AttrRes {
    /**
     * The numeric suffixes do not follow value order: attr1 is 2130969585 while attr6, five names
     * later, is 2130968834, so no code should assume a larger suffix means a larger value.
     */
    public final static int attr1 = 2130969585;
    public final static int attr2 = 2130969681;
    public final static int attr3 = 2130969683;
    public final static int attr4 = 2130969006;
    public final static int attr5 = 2130969709;
    public final static int attr6 = 2130968834;
    /**
     * attr7 and attr9 through attr14 hold the consecutive values 2130969710 to 2130969716, while
     * attr8, declared among them, sits far lower at 2130968673.
     */
    public final static int attr7 = 2130969710;
    public final static int attr8 = 2130968673;
    public final static int attr9 = 2130969711;
    public final static int attr10 = 2130969712;
    public final static int attr11 = 2130969713;
    public final static int attr12 = 2130969714;
    public final static int attr13 = 2130969715;
    public final static int attr14 = 2130969716;
    public final static int attr15 = 2130968855;
    public final static int attr16 = 2130969743;
    public final static int attr17 = 2130969769;
    public final static int attr18 = 2130969801;
    public final static int attr19 = 2130969011;
    public final static int attr20 = 2130969833;
    public final static int attr21 = 2130969848;
    public final static int attr22 = 2130968781;
    public final static int attr23 = 2130969889;
    public final static int attr24 = 2130969893;
    public final static int attr25 = 2130968708;
    public final static int attr26 = 2130969046;
    public final static int attr27 = 2130968796;
    public final static int attr28 = 2130969098;
    public final static int attr29 = 2130969010;
    public final static int attr30 = 2130969206;
    public final static int attr31 = 2130969207;
    public final static int attr32 = 2130969340;
    public final static int attr33 = 2130969373;
    public final static int attr34 = 2130968840;
    public final static int attr35 = 2130969374;
    public final static int attr36 = 2130968841;
    public final static int attr37 = 2130969377;
    public final static int attr38 = 2130968843;
    public final static int attr39 = 2130969387;
    public final static int attr40 = 2130968710;
    public final static int attr41 = 2130969388;
    public final static int attr42 = 2130968845;
    public final static int attr43 = 2130969393;
    public final static int attr44 = 2130969395;
    public final static int attr45 = 2130968861;
    public final static int attr46 = 2130969398;
    public final static int attr47 = 2130969013;
    public final static int attr48 = 2130969403;
    public final static int attr49 = 2130969404;
    public final static int attr50 = 2130968764;
    public final static int attr51 = 2130969405;
    public final static int attr52 = 2130969406;
    /**
     * attr53 holds 2130968642, the smallest value here, and attr24 holds 2130969893, the largest;
     * every other value falls between them, well below the int maximum of 2147483647.
     */
    public final static int attr53 = 2130968642;
    public final static int attr54 = 2130969443;
    public final static int attr55 = 2130968705;
    public final static int attr56 = 2130969444;
    public final static int attr57 = 2130968803;
    public final static int attr58 = 2130969447;
    public final static int attr59 = 2130968707;
    public final static int attr60 = 2130969458;
    public final static int attr61 = 2130968709;
    public final static int attr62 = 2130969460;
    public final static int attr63 = 2130969009;
    public final static int attr64 = 2130969463;
    public final static int attr65 = 2130968649;
    public final static int attr66 = 2130969489;
    public final static int attr67 = 2130968870;
    public final static int attr68 = 2130969490;
    public final static int attr69 = 2130969493;
    public final static int attr70 = 2130968866;
}
