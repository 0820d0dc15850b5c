/*
 * Holds string resource values as compile-time int constants; TrackLabelFormatter fills the format
 * strings below with fixed arguments, so each resource's placeholders must match them in number,
 * order and type.
 */
package app.ui.labels;

/** Maps resource names to actual package relative values */
public final class StringIds {
  public static final int STRING_2 = 2131886325;
  public static final int STRING_3 = 2131886326;
  public static final int STRING_5 = 2131886329;
  public static final int STRING_6 = 2131886330;
  public static final int STRING_7 = 2131886331;
  public static final int STRING_9 = 2131886335;
  public static final int STRING_11 = 2131886336;
  public static final int STRING_14 = 2131886337;
  public static final int STRING_17 = 2131886339;
  public static final int STRING_21 = 2131886340;
  public static final int STRING_22 = 2131886341;
  public static final int STRING_23 = 2131886345;
  public static final int STRING_24 = 2131886346;
  public static final int STRING_25 = 2131886347;
  public static final int STRING_26 = 2131886368;
  public static final int STRING_27 = 2131886369;
  public static final int STRING_28 = 2131886370;
  /**
   * Shown by getDescription only when every label part is empty.
   */
  public static final int DESCRIPTION_UNKNOWN = 2131886377;
  public static final int ROLE_CAPTIONS = 2131886365;
  public static final int ROLE_DESCRIPTIVE = 2131886366;
  public static final int ROLE_SUPPLEMENTARY = 2131886367;
  public static final int ROLE_ALTERNATIVE = 2131886364;
  /**
   * Filled with width then height, both ints.
   */
  public static final int RESOLUTION_FORMAT = 2131886363;
  public static final int CHANNELS_GENERIC = 2131886374;
  public static final int CHANNELS_7_1 = 2131886376;
  /**
   * Both 6 and 7 channels use CHANNELS_5_1.
   */
  public static final int CHANNELS_5_1 = 2131886375;
  public static final int CHANNELS_STEREO = 2131886373;
  public static final int CHANNELS_MONO = 2131886362;
  /**
   * Filled with the text joined so far, then the next non-empty part.
   */
  public static final int JOIN_FORMAT = 2131886360;
  /**
   * Filled with one float, the bitrate divided by 1,000,000.
   */
  public static final int BITRATE_FORMAT = 2131886361;
}
