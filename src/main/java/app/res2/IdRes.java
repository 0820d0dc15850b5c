/*
 * Gathers seventy named int constants in a final class so other code can use names in place of raw
 * numbers. Each field is a static final int with a literal initializer, so it is a compile-time
 * constant that the compiler inlines into every reader and that may appear as a switch case label.
 * Because readers keep their own inlined copy, editing a value here requires recompiling them. The
 * class has no methods and no mutable state.
 */
package app.res2;

/**
 * Final so it cannot be extended; fields are read statically, with no instance needed.
 */
public final class IdRes {
    /**
     * id1, id2 and id3 hold 2131363618 to 2131363620; together with id66, id68 and id69 at
     * 2131363615 to 2131363617 they make one consecutive run spread across distant names.
     */
    public final static int id1 = 2131363618;
    public final static int id2 = 2131363619;
    public final static int id3 = 2131363620;
    public final static int id4 = 2131363493;
    public final static int id5 = 2131364299;
    public final static int id6 = 2131363484;
    public final static int id7 = 2131364359;
    public final static int id8 = 2131362305;
    /**
     * id9 and id10 hold the consecutive values 2131364463 and 2131364464.
     */
    public final static int id9 = 2131364463;
    public final static int id10 = 2131364464;
    /**
     * id11 through id14 hold 2131364714, 2131364715, 2131364718 and 2131364719, skipping two
     * values in the middle; id16 to id18 and id20 then continue at 2131364720 to 2131364723.
     */
    public final static int id11 = 2131364714;
    public final static int id12 = 2131364715;
    public final static int id13 = 2131364718;
    public final static int id14 = 2131364719;
    public final static int id15 = 2131363489;
    public final static int id16 = 2131364720;
    public final static int id17 = 2131364721;
    public final static int id18 = 2131364722;
    public final static int id19 = 2131363497;
    public final static int id20 = 2131364723;
    public final static int id21 = 2131364857;
    public final static int id22 = 2131362998;
    public final static int id23 = 2131365088;
    /**
     * id24 at 2131365266 is the largest value in this class.
     */
    public final static int id24 = 2131365266;
    public final static int id25 = 2131362557;
    public final static int id26 = 2131363499;
    public final static int id27 = 2131363150;
    public final static int id28 = 2131363500;
    public final static int id29 = 2131363495;
    public final static int id30 = 2131363554;
    public final static int id31 = 2131363556;
    public final static int id32 = 2131363557;
    public final static int id33 = 2131363558;
    public final static int id34 = 2131363485;
    public final static int id35 = 2131363559;
    public final static int id36 = 2131363486;
    public final static int id37 = 2131363585;
    public final static int id38 = 2131363487;
    public final static int id39 = 2131363586;
    public final static int id40 = 2131362560;
    public final static int id41 = 2131363587;
    public final static int id42 = 2131363488;
    public final static int id43 = 2131363588;
    public final static int id44 = 2131363589;
    public final static int id45 = 2131363490;
    public final static int id46 = 2131363590;
    public final static int id47 = 2131363498;
    public final static int id48 = 2131363593;
    public final static int id49 = 2131363594;
    public final static int id50 = 2131362839;
    public final static int id51 = 2131363595;
    public final static int id52 = 2131363596;
    /**
     * id53 at 2131362233 is the smallest value in this class.
     */
    public final static int id53 = 2131362233;
    public final static int id54 = 2131363600;
    public final static int id55 = 2131362429;
    public final static int id56 = 2131363602;
    public final static int id57 = 2131363483;
    public final static int id58 = 2131363603;
    public final static int id59 = 2131362483;
    public final static int id60 = 2131363604;
    public final static int id61 = 2131362559;
    public final static int id62 = 2131363605;
    public final static int id63 = 2131363494;
    public final static int id64 = 2131363606;
    public final static int id65 = 2131362301;
    public final static int id66 = 2131363615;
    public final static int id67 = 2131363492;
    public final static int id68 = 2131363616;
    public final static int id69 = 2131363617;
    public final static int id70 = 2131363491;
}
