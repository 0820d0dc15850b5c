package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class StyleIds {
    /**
     * Inlined into callers at compile time. Changing it requires recompiling them.
     */
    public static final int STYLE_1 = 2131951927;
}
