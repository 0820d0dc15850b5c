// Part of the API server stand-in (see ApiServer.java): reads an API area's seed data file, which
// sits beside these classes.
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

final class SeedFile {
    private SeedFile() {
    }

    static <T> T read(String name, Class<T> type) {
        try (InputStreamReader in = new InputStreamReader(SeedFile.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
