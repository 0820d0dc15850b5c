/*
 * Supplies a registerComponents that does nothing, so subclasses register components only when
 * they override it.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Empty implementation of {@link LegacyRegistrar}.
 */
public abstract class RegistrarBase implements LegacyRegistrar {
    /**
     * Leaves the registry untouched.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
