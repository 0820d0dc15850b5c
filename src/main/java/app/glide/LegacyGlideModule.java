package app.glide;

/**
 * Combines component registration and option application in one module type.
 */
@Deprecated
public interface LegacyGlideModule extends LegacyRegistrar, LegacyAppModule, com.bumptech.glide.module.GlideModule {
}
