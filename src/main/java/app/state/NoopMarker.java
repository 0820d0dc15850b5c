/*
 * Supplies a Marker implementation with no state and no behavior of its own.
 */
package app.state;

public final class NoopMarker implements Marker {}
