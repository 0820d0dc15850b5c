/*
 * Holds one named int constant, misc1, for other code to read.
 */
package app.res2;

public final class MiscRes {
    public final static int misc1 = 2131755010;
}
