package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class AttrIds {
    /**
     * Values ascend with gaps and are inlined into callers at compile time.
     */
    public static final int ATTR_1 = 2131165349;

    public static final int ATTR_2 = 2131165357;

    public static final int ATTR_3 = 2131165362;

    public static final int ATTR_4 = 2131165366;
}
