// Part of the API server stand-in (see ApiServer.java): the shop's goods by kind of item (as the
// noble backpack numbers them). Seeded from shop.json.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShopApi {
    static final class Goods {
        int equipmentType;
        String goodsName;
        int price;
        int days;
    }

    static final class Seed {
        List<Goods> goods = new ArrayList<>();
    }

    private final Seed seed = SeedFile.read("shop.json", Seed.class);

    ShopApi(ApiServer server) {
        server.route("shop/goods", this::goods);
    }

    private Map<String, Object> goods(ApiServer.Call call) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : seed.goods) if (g.equipmentType == call.intParam("equipmentType")) list.add(g);
        return ApiServer.ok(list);
    }
}
