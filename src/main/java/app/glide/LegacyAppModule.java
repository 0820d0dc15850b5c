package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

/**
 * Applies options used by Glide for all loads.
 */
@Deprecated
public interface LegacyAppModule {
    /**
     * Apply options to the given builder.
     *
     * @param context Context.
     * @param builder The builder to apply default options to.
     */
    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
}
