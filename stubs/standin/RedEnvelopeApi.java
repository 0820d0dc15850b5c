// Part of the API server stand-in (see ApiServer.java): group red envelopes, each split into shares
// that members take in turn (seeded from redenvelope.json beside this file).
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RedEnvelopeApi {
    /** Envelope [id] sent into conversation [coid]: its shares in coins, and who took which (member id → coins). */
    static final class Envelope {
        int id;
        int coid;
        List<Integer> shares = new ArrayList<>();
        Map<Integer, Integer> taken = new LinkedHashMap<>();
    }

    static final class Seed {
        List<Envelope> envelopes = new ArrayList<>();
    }

    private final List<Envelope> envelopes;

    RedEnvelopeApi(ApiServer server) {
        try (InputStreamReader in = new InputStreamReader(
                RedEnvelopeApi.class.getResourceAsStream("redenvelope.json"), StandardCharsets.UTF_8)) {
            envelopes = new Gson().fromJson(in, Seed.class).envelopes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("redEnvelope/open", this::open);
    }

    /** The coins member [memberId] took from envelope [id], or null. */
    public synchronized Integer taken(int id, int memberId) {
        for (Envelope e : envelopes) if (e.id == id) return e.taken.get(memberId);
        return null;
    }

    private synchronized Map<String, Object> open(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Envelope envelope = null;
        for (Envelope e : envelopes) if (e.id == call.intParam("redEnvelopeId") && e.coid == call.intParam("coid")) envelope = e;
        if (envelope == null) return ApiServer.fail(4051, "红包不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        Integer amount = envelope.taken.get(call.user.id);
        if (amount == null && envelope.taken.size() < envelope.shares.size()) {
            amount = envelope.shares.get(envelope.taken.size());
            envelope.taken.put(call.user.id, amount);
            call.user.gold += amount;
        }
        data.put("got", amount != null);
        data.put("amount", amount == null ? 0 : amount);
        return ApiServer.ok(data);
    }
}
