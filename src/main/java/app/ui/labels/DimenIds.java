package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class DimenIds {
    /**
     * Inlined into callers at compile time. Changing it requires recompiling them.
     */
    public static final int DIMEN_1 = 2131099769;
}
