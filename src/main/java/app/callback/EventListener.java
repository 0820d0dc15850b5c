package app.callback;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pa.event.EventInfo;

/**
 * Listener for event notifications and subscription cancellation.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface EventListener {

    /**
     * Called when an event is published.
     * @param componentName The source component
     * @param event The event data
     */
    void onEvent(@NonNull String componentName, @NonNull EventInfo event);

    /**
     * Called when a subscription is cancelled.
     * @param componentName The component whose subscription ended
     */
    void onCancel(@NonNull String componentName);
}
