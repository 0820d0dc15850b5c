package app.res2;

/**
 * All values lie in 2130837526 to 2130837534: eight fields over nine numbers, with 2130837530
 * unused.
 */
public final class DrawableRes {
    public final static int drawable1 = 2130837528;
    public final static int drawable2 = 2130837532;
    public final static int drawable3 = 2130837534;
    public final static int drawable4 = 2130837526;
    public final static int drawable5 = 2130837529;
    public final static int drawable6 = 2130837531;
    public final static int drawable7 = 2130837533;
    public final static int drawable8 = 2130837527;
}
