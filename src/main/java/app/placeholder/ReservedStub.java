/*
 * An empty, non-final class with no members, open to subclassing.
 */
package app.placeholder;

public class ReservedStub {}
