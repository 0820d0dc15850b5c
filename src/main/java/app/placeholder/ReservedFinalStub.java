/*
 * An empty final class with no members that cannot be subclassed.
 */
package app.placeholder;

public final class ReservedFinalStub {}
