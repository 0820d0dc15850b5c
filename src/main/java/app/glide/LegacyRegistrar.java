package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Registers Glide components with an instance of {@link Registry}.
 */
@Deprecated
public interface LegacyRegistrar {
    /**
     * Called with non-null arguments, so implementations need no null checks.
     */
    void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry);
}
