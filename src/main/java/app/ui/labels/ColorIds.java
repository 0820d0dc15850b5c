/*
 * Holds color resource values as compile-time int constants, copied into calling code when it
 * compiles.
 */
package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class ColorIds {
  public static final int COLOR_1 = 2131558678;
  public static final int COLOR_2 = 2131558679;
  public static final int COLOR_3 = 2131558680;
  /**
   * Skips two values after COLOR_3; the rest run consecutively.
   */
  public static final int COLOR_4 = 2131558683;
  public static final int COLOR_5 = 2131558684;
  public static final int COLOR_6 = 2131558685;
  public static final int COLOR_7 = 2131558686;
  public static final int COLOR_8 = 2131558687;
}
