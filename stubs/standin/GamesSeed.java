// Part of the API server stand-in (see ApiServer.java): the seed data of the game, match, wallet and
// drift-bottle areas, read from games-seed.json beside this file.
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GamesSeed {
    static final class EggRecord {
        String phone;
        int monthsAgo;
        int day;
        int hammers;
        String prizeName;
        int prizeValue;
    }

    List<EggRecord> eggRecords = new ArrayList<>();
    List<Map<String, Object>> matchTags = new ArrayList<>();
    Map<String, Object> matchPrice = new HashMap<>();
    List<Map<String, Object>> bottles = new ArrayList<>();
    Map<String, String> banks = new HashMap<>();
    int bindBankTries;

    static GamesSeed load() {
        try (InputStreamReader in = new InputStreamReader(
                GamesSeed.class.getResourceAsStream("games-seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, GamesSeed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
