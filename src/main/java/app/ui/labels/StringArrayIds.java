package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class StringArrayIds {
  /**
   * Inlined into callers at compile time. Changing either requires recompiling them.
   */
  public static final int STRING_ARRAY_1 = 2131755008;
  public static final int STRING_ARRAY_2 = 2131755009;
}
