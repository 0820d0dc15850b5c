package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class IdRes {
    /**
     * Inlined into callers at compile time. Changing it requires recompiling them.
     */
    public static final int ID_1 = 2131296256;
}
