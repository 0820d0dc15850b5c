/*
 * Supplies an applyOptions that does nothing and inherits a registerComponents that does nothing,
 * so subclasses override only what they need.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

/**
 * Empty implementation of {@link LegacyAppModule}.
 */
public abstract class LegacyAppModuleBase extends RegistrarBase implements LegacyAppModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean shouldRegister() {
        return true;
    }
}
