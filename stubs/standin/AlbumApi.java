// Part of the API server stand-in (see ApiServer.java): members' photo albums, seeded from
// albums.json beside this file; a photo's address is its file under the server's files/.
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

final class AlbumApi {
    static final class Photo {
        int memberId;
        int imageId;
        String file;
        int width;
        int height;
        int type;
    }

    static final class Seed {
        List<Photo> photos = new ArrayList<>();
    }

    private final ApiServer server;
    private final List<Photo> photos;

    AlbumApi(ApiServer server) {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(AlbumApi.class.getResourceAsStream("albums.json"), StandardCharsets.UTF_8)) {
            photos = new Gson().fromJson(in, Seed.class).photos;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Photo p : photos) server.files.picture(p.file);
        server.route("album/list", this::list);
    }

    private Map<String, Object> list(ApiServer.Call call) {
        if (server.user(call.intParam("memberId")) == null) return ApiServer.fail(4050, "用户不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Photo p : photos) {
            if (p.memberId != call.intParam("memberId")) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("imageId", p.imageId);
            m.put("headImageUrl", server.url() + "files/" + p.file);
            m.put("width", p.width);
            m.put("height", p.height);
            m.put("type", p.type);
            list.add(m);
        }
        return ApiServer.ok(list);
    }
}
