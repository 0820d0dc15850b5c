/*
 * Turns message objects to and from UTF-8 JSON with one shared Gson. encode writes the object as
 * JSON. decode parses into a fresh object of the same class and then copies its fields into the
 * given one, because a constructor cannot replace itself.
 */
package zyx.unico.sdk.main.letter.template;

import com.google.gson.Gson;
import io.rong.imlib.model.MessageContent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/** The JSON form of the app's message types: every field but the transient ones, by its name. */
final class MessageJson {
    private static final Gson GSON = new Gson();

    private MessageJson() {
    }

    static byte[] encode(MessageContent content) {
        return GSON.toJson(content).getBytes(StandardCharsets.UTF_8);
    }

    /** Fills [into] from [data]; bad JSON leaves the defaults. */
    static void decode(byte[] data, MessageContent into) {
        MessageContent parsed;
        try {
            parsed = GSON.fromJson(new String(data, StandardCharsets.UTF_8), into.getClass());
        } catch (RuntimeException e) {
            return;
        }
        if (parsed == null) return;
        try {
            // Walks from the runtime class up to, but not into, MessageContent, so the library's
            // own fields are never copied.
            for (Class<?> c = into.getClass(); c != MessageContent.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Transient fields such as uiContentSpannable keep the value they already had.
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                    f.setAccessible(true);
                    Object value = f.get(parsed);
                    if (value != null || !f.getType().isPrimitive()) f.set(into, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
