/*
 * Holds styleable values as compile-time constants: sixty-two ints from 0 to 33 and thirteen int
 * arrays, each sorted ascending. Several arrays nest: ARRAY_9 is ARRAY_4 plus nine values,
 * ARRAY_12 is ARRAY_9 plus three, and ARRAY_13 is ARRAY_10 plus four. Read as positions, one value
 * can sit at different positions in related arrays, so inserting or removing an entry shifts every
 * later position and any int meant as one of those positions.
 */
package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class StyleableIds {
    /**
     * Read as a position, 10 fits only the arrays of at least 11 entries: ARRAY_4, ARRAY_7 and
     * ARRAY_9 to ARRAY_13.
     */
    public static final int STYLEABLE_1 = 10;

    /**
     * One entry, also found in ARRAY_10 at position 14 and in ARRAY_13 at position 16.
     */
    public static final int[] STYLEABLE_ARRAY_1 =
            new int[] {2130969606};

    /**
     * Equal to STYLEABLE_6; equal ints here are separate constants, so changing one leaves the
     * other.
     */
    public static final int STYLEABLE_2 = 11;

    public static final int STYLEABLE_3 = 14;

    public static final int STYLEABLE_4 = 18;

    public static final int STYLEABLE_5 = 16;

    public static final int STYLEABLE_6 = 11;

    /**
     * 22 is the last position of the 23-entry ARRAY_9.
     */
    public static final int STYLEABLE_7 = 22;

    /**
     * 1 is the last position of the two-entry ARRAY_2 and ARRAY_8.
     */
    public static final int STYLEABLE_8 = 1;

    /**
     * 25 fits only arrays of 26 or more entries: ARRAY_10, ARRAY_12 and ARRAY_13.
     */
    public static final int STYLEABLE_9 = 25;

    /**
     * 27 and 28 fit only ARRAY_10 and ARRAY_13, the two arrays longer than 28.
     */
    public static final int STYLEABLE_10 = 27;

    public static final int STYLEABLE_11 = 28;

    /**
     * 32 and 33 fit ARRAY_13 alone, at its last two positions.
     */
    public static final int STYLEABLE_12 = 32;

    public static final int STYLEABLE_13 = 33;

    /**
     * Two entries, neither found in any other array here.
     */
    public static final int[] STYLEABLE_ARRAY_2 =
            new int[] {2130969584, 2130969645};

    public static final int STYLEABLE_14 = 14;

    public static final int STYLEABLE_15 = 2;

    public static final int STYLEABLE_16 = 8;

    public static final int STYLEABLE_17 = 4;

    public static final int STYLEABLE_18 = 7;

    public static final int STYLEABLE_19 = 9;

    public static final int STYLEABLE_20 = 8;

    public static final int STYLEABLE_21 = 20;

    public static final int STYLEABLE_22 = 9;

    public static final int STYLEABLE_23 = 12;

    public static final int STYLEABLE_24 = 14;

    public static final int STYLEABLE_25 = 20;

    public static final int STYLEABLE_26 = 12;

    public static final int STYLEABLE_27 = 22;

    public static final int STYLEABLE_28 = 13;

    public static final int STYLEABLE_29 = 5;

    public static final int STYLEABLE_30 = 23;

    public static final int STYLEABLE_31 = 6;

    public static final int STYLEABLE_32 = 24;

    public static final int STYLEABLE_33 = 28;

    public static final int STYLEABLE_34 = 8;

    /**
     * 29 is the last position of the 30-entry ARRAY_10.
     */
    public static final int STYLEABLE_35 = 29;

    public static final int STYLEABLE_36 = 2;

    public static final int STYLEABLE_37 = 15;

    public static final int STYLEABLE_38 = 6;

    public static final int STYLEABLE_39 = 6;

    public static final int STYLEABLE_40 = 9;

    public static final int STYLEABLE_41 = 15;

    public static final int STYLEABLE_42 = 7;

    public static final int STYLEABLE_43 = 16;

    public static final int STYLEABLE_44 = 17;

    /**
     * 0 is the first position of every array here; STYLEABLE_57 holds it too.
     */
    public static final int STYLEABLE_45 = 0;

    public static final int STYLEABLE_46 = 18;

    public static final int STYLEABLE_47 = 2;

    public static final int STYLEABLE_48 = 19;

    public static final int STYLEABLE_49 = 10;

    public static final int STYLEABLE_50 = 20;

    public static final int STYLEABLE_51 = 3;

    public static final int STYLEABLE_52 = 21;

    public static final int STYLEABLE_53 = 5;

    public static final int STYLEABLE_54 = 22;

    public static final int STYLEABLE_55 = 19;

    public static final int STYLEABLE_56 = 23;

    /**
     * Five entries, three below 17,000,000 and two above; its first entry also opens ARRAY_8, the
     * only value the two share.
     */
    public static final int[] STYLEABLE_ARRAY_3 =
            new int[] {
                    16843173,
                    16843551,
                    16844359,
                    2130968634,
                    2130969245
            };

    public static final int STYLEABLE_57 = 0;

    public static final int STYLEABLE_58 = 3;

    public static final int STYLEABLE_59 = 17;

    public static final int STYLEABLE_60 = 8;

    public static final int STYLEABLE_61 = 9;

    /**
     * 16 fits ARRAY_9, ARRAY_10, ARRAY_12 and ARRAY_13, the arrays longer than 16.
     */
    public static final int STYLEABLE_62 = 16;

    /**
     * Fourteen entries, every one also in ARRAY_9, where the nine extra values push later ones
     * back; e.g. 2130969559 is at position 5 here and 6 there.
     */
    public static final int[] STYLEABLE_ARRAY_4 =
            new int[] {
                    2130968625,
                    2130968626,
                    2130968682,
                    2130968683,
                    2130968723,
                    2130969559,
                    2130969560,
                    2130969618,
                    2130969619,
                    2130969620,
                    2130969621,
                    2130969622,
                    2130969899,
                    2130969922
            };

    /**
     * Seven consecutive values, each one more than the one before.
     */
    public static final int[] STYLEABLE_ARRAY_5 =
            new int[] {
                    2130969125,
                    2130969126,
                    2130969127,
                    2130969128,
                    2130969129,
                    2130969130,
                    2130969131
            };

    /**
     * Ten entries, five below 17,000,000; 2130969123 and 2130969132 sit just outside the run in
     * ARRAY_5, sharing none of its values.
     */
    public static final int[] STYLEABLE_ARRAY_6 =
            new int[] {
                    16844082,
                    16844083,
                    16844095,
                    16844143,
                    16844144,
                    2130969123,
                    2130969132,
                    2130969133,
                    2130969134,
                    2130969921
            };

    /**
     * Twelve entries, all below 17,000,000, none shared with another array.
     */
    public static final int[] STYLEABLE_ARRAY_7 =
            new int[] {
                    16843165,
                    16843166,
                    16843169,
                    16843170,
                    16843171,
                    16843172,
                    16843265,
                    16843275,
                    16844048,
                    16844049,
                    16844050,
                    16844051
            };

    /**
     * Two entries; the first is also position 0 of ARRAY_3.
     */
    public static final int[] STYLEABLE_ARRAY_8 =
            new int[] {
                    16843173,
                    16844052
            };

    /**
     * 23 entries: the fourteen of ARRAY_4 plus nine more, the first of them, 2130968902, inserted
     * at position 5.
     */
    public static final int[] STYLEABLE_ARRAY_9 =
            new int[] {
                    2130968625,
                    2130968626,
                    2130968682,
                    2130968683,
                    2130968723,
                    2130968902,
                    2130969559,
                    2130969560,
                    2130969604,
                    2130969618,
                    2130969619,
                    2130969620,
                    2130969621,
                    2130969622,
                    2130969661,
                    2130969662,
                    2130969663,
                    2130969664,
                    2130969665,
                    2130969667,
                    2130969868,
                    2130969899,
                    2130969922
            };

    /**
     * 30 entries, each also in ARRAY_13, which adds four values and so moves most positions;
     * 2130969606 is at 14 here and 16 there.
     */
    public static final int[] STYLEABLE_ARRAY_10 =
            new int[] {
                    2130968625,
                    2130968626,
                    2130968659,
                    2130968683,
                    2130968723,
                    2130968902,
                    2130968942,
                    2130969155,
                    2130969156,
                    2130969241,
                    2130969559,
                    2130969560,
                    2130969561,
                    2130969604,
                    2130969606,
                    2130969618,
                    2130969619,
                    2130969620,
                    2130969621,
                    2130969622,
                    2130969660,
                    2130969665,
                    2130969667,
                    2130969670,
                    2130969737,
                    2130969868,
                    2130969899,
                    2130969922,
                    2130969926,
                    2130969927
            };

    /**
     * Twelve entries, three below 17,000,000 then nine above, none shared with another array.
     */
    public static final int[] STYLEABLE_ARRAY_11 =
            new int[] {
                    16842948,
                    16842987,
                    16842993,
                    2130969059,
                    2130969060,
                    2130969061,
                    2130969062,
                    2130969063,
                    2130969254,
                    2130969607,
                    2130969686,
                    2130969697
            };

    /**
     * 26 entries: ARRAY_9 plus 2130968640, 2130969666 and 2130969668; the first insert moves
     * 2130968682 from position 2 in ARRAY_9 to 3 here.
     */
    public static final int[] STYLEABLE_ARRAY_12 =
            new int[] {
                    2130968625,
                    2130968626,
                    2130968640,
                    2130968682,
                    2130968683,
                    2130968723,
                    2130968902,
                    2130969559,
                    2130969560,
                    2130969604,
                    2130969618,
                    2130969619,
                    2130969620,
                    2130969621,
                    2130969622,
                    2130969661,
                    2130969662,
                    2130969663,
                    2130969664,
                    2130969665,
                    2130969666,
                    2130969667,
                    2130969668,
                    2130969868,
                    2130969899,
                    2130969922
            };

    /**
     * 34 entries, the longest array: ARRAY_10 plus 2130968640, 2130968682, 2130969666 and
     * 2130969668, so 33 is its last position.
     */
    public static final int[] STYLEABLE_ARRAY_13 =
            new int[] {
                    2130968625,
                    2130968626,
                    2130968640,
                    2130968659,
                    2130968682,
                    2130968683,
                    2130968723,
                    2130968902,
                    2130968942,
                    2130969155,
                    2130969156,
                    2130969241,
                    2130969559,
                    2130969560,
                    2130969561,
                    2130969604,
                    2130969606,
                    2130969618,
                    2130969619,
                    2130969620,
                    2130969621,
                    2130969622,
                    2130969660,
                    2130969665,
                    2130969666,
                    2130969667,
                    2130969668,
                    2130969670,
                    2130969737,
                    2130969868,
                    2130969899,
                    2130969922,
                    2130969926,
                    2130969927
            };
}
