/*
 * Creates one NoopMarker and one Holder at class initialization, shared by all callers.
 */
package app.state;

import app.common.Component;
import app.common.Holder;

public final class SharedInstances implements Component {

    public final static Marker noopMarker = new NoopMarker();
    public final static Holder holder = new Holder();
}
