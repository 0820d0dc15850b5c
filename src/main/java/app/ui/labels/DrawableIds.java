/*
 * Holds drawable resource values as compile-time int constants, which Java copies into calling
 * code, so a changed value reaches callers only when they are recompiled.
 */
package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class DrawableIds {
    /**
     * DRAWABLE_1 to DRAWABLE_3 are consecutive values.
     */
    public static final int DRAWABLE_1 = 2131231149;

    public static final int DRAWABLE_2 = 2131231150;

    public static final int DRAWABLE_3 = 2131231151;

    public static final int DRAWABLE_4 = 2131231153;

    public static final int DRAWABLE_5 = 2131231154;

    public static final int DRAWABLE_6 = 2131231156;

    /**
     * Jumps by 43 from DRAWABLE_6, the widest gap between neighbours here.
     */
    public static final int DRAWABLE_7 = 2131231199;

    public static final int DRAWABLE_8 = 2131231202;

    public static final int DRAWABLE_9 = 2131231203;

    public static final int DRAWABLE_10 = 2131231207;

    public static final int DRAWABLE_11 = 2131231208;

    public static final int DRAWABLE_12 = 2131231210;

    public static final int DRAWABLE_13 = 2131231211;

    public static final int DRAWABLE_14 = 2131231212;

    /**
     * DRAWABLE_15 to DRAWABLE_19 run consecutively, ending at the highest value.
     */
    public static final int DRAWABLE_15 = 2131231215;

    public static final int DRAWABLE_16 = 2131231216;

    public static final int DRAWABLE_17 = 2131231217;

    public static final int DRAWABLE_18 = 2131231218;

    public static final int DRAWABLE_19 = 2131231219;
}
