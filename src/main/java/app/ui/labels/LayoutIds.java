package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class LayoutIds {
    /**
     * Compile-time constants are inlined into callers, so a changed value takes effect only after
     * those callers are recompiled.
     */
    public static final int LAYOUT_1 = 2131427336;

    public static final int LAYOUT_2 = 2131427337;
}
