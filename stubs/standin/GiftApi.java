// Part of the API server stand-in (see ApiServer.java): the backpack and giving gifts from it, the
// coins and yellow diamonds (which WalletApi answers), time-limited gift offers, and discounted gift
// packs with their orders. Seeded from gift.json. No payment ever reaches this stand-in, so every order it creates stays unpaid.
// Also the coin recharge products and VIP levels on sale, with their Alipay orders.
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

public final class GiftApi {
    static final class GiftGroup {
        int count;
        String name;
    }

    static final class Gift {
        int giftId;
        String giftName;
        /** Its value in coins. */
        int price;
        int isCanSend;
        int sendType;
        String jumpOperation;
        List<GiftGroup> initGiftGroupList;
    }

    /** [count] of gift [giftId] held by member [userId]. */
    public static final class Held {
        public int userId;
        public int giftId;
        public int count;
    }

    static final class Wallet {
        int userId;
        int balance;
        int yellowDiamondsBalance;
    }

    static final class GiftPack {
        String id;
        String name;
        String price;
    }

    /** A time-limited gift offer to a member, ending at [endTime] (epoch ms). */
    static final class Offer {
        int userId;
        long endsInSeconds;
        long endTime;
        String title;
    }

    /** A gift given: who to whom, how many, from which panel. */
    public static final class Given {
        public int fromId;
        public int toId;
        public int giftId;
        public int count;
        public int refer;
    }

    /** A coin recharge product on sale: [coins] for [price] yuan. */
    static final class Product {
        String productId;
        int coins;
        String price;
    }

    /** A VIP level on sale; [vipFlag] is the member's flag once it is paid (2: SVIP). */
    static final class Vip {
        String vipId;
        int vipFlag;
        String name;
        String price;
        List<String> privileges;
    }

    /** An order for a gift pack, a recharge product or a VIP level; only the payment's own notice could pay it, and none comes here. */
    public static final class Order {
        public String orderNo;
        public int userId;
        public String giftPackId;
        public String productId;
        public String vipId;
        public int payType;
        public String amount;
    }

    static final class Seed {
        List<Gift> gifts = new ArrayList<>();
        List<Held> backpacks = new ArrayList<>();
        List<Wallet> wallets = new ArrayList<>();
        List<GiftPack> giftPacks = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<Vip> vips = new ArrayList<>();
    }

    private final ApiServer server;
    private final Seed seed;
    public final List<Given> given = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();

    GiftApi(ApiServer server) {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(
                GiftApi.class.getResourceAsStream("gift.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        for (Offer o : seed.offers) o.endTime = now + o.endsInSeconds * 1000;
        server.route("gift/backpack", this::backpack);
        server.route("gift/sendBackpackGift", this::sendBackpackGift);
        server.route("gift/hyGift", this::hyGift);
        server.route("giftPack/buyDiscountGiftPack", this::buyGiftPack);
        server.route("giftPack/current", this::currentGiftPack);
        server.route("charge/getLastOrderInfo", this::lastOrderInfo);
        server.route("charge/products", call -> ApiServer.ok(seed.products));
        server.route("vipApi/vipList", call -> ApiServer.ok(seed.vips));
        server.route("alipay/createOrder", this::createOrder);
        server.route("vipApi/buyVip", this::buyVip);
    }

    /** How many of gift [giftId] member [userId] holds. */
    public synchronized int held(int userId, int giftId) {
        for (Held h : seed.backpacks) if (h.userId == userId && h.giftId == giftId) return h.count;
        return 0;
    }

    /** Offers member [userId] a time-limited gift ending at [endTime] (epoch ms). */
    public synchronized void offer(int userId, long endTime, String title) {
        seed.offers.removeIf(o -> o.userId == userId);
        Offer o = new Offer();
        o.userId = userId;
        o.endTime = endTime;
        o.title = title;
        seed.offers.add(o);
    }

    private Gift gift(int id) {
        for (Gift g : seed.gifts) if (g.giftId == id) return g;
        return null;
    }

    private Map<String, Object> backpack(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Held h : seed.backpacks) {
            Gift g = gift(h.giftId);
            if (h.userId != call.user.id || h.count <= 0 || g == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("giftId", g.giftId);
            m.put("giftName", g.giftName);
            m.put("count", h.count);
            m.put("isCanSend", g.isCanSend);
            m.put("sendType", g.sendType);
            m.put("jumpOperation", g.jumpOperation);
            m.put("initGiftGroupList", g.initGiftGroupList);
            list.add(m);
        }
        return ApiServer.ok(list);
    }

    private Map<String, Object> sendBackpackGift(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int targetId = call.intParam("targetId");
        int count = call.intParam("count");
        if (server.user(targetId) == null || targetId == call.user.id) return ApiServer.fail(4101, "收礼人不存在");
        if (count <= 0) return ApiServer.fail(4102, "赠送数量不正确");
        Held held = null;
        for (Held h : seed.backpacks) if (h.userId == call.user.id && h.giftId == call.intParam("giftId")) held = h;
        if (held == null || held.count < count) return ApiServer.fail(4103, "背包礼物数量不足");
        held.count -= count;
        Given g = new Given();
        g.fromId = call.user.id;
        g.toId = targetId;
        g.giftId = held.giftId;
        g.count = count;
        g.refer = call.intParam("refer");
        given.add(g);
        // Given in a voice room (the room's panel, refer 4): the room's chat tells of it.
        if (g.refer == 4) server.rooms.gift(call.user, server.user(targetId), gift(g.giftId).giftName, count);
        if (g.refer == 1) { // the private chat's panel: both sides get the gift's row
            Gift gift = gift(g.giftId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("giftName", gift.giftName);
            row.put("giftImgUrl", server.files.picture("gift-" + gift.giftId + ".png"));
            row.put("totalGiftAmount", count);
            row.put("senderId", g.fromId);
            row.put("receiverId", targetId);
            row.put("receiverName", server.user(targetId).nickname);
            row.put("giftSource", 2); // from the backpack: the giver is shown its value, not coins spent
            row.put("totalDeductDiamondNum", gift.price * count);
            row.put("totalCharmsNum", gift.price * count);
            server.im.post(g.fromId, g.fromId, targetId, "HQ:PrivateGift", row);
            row.put("sourceType", 10); // the receiver's copy offers a gift back
            server.im.post(targetId, g.fromId, targetId, "HQ:PrivateGift", row);
        }
        return ApiServer.ok(held.count);
    }

    private Map<String, Object> hyGift(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        for (Offer o : seed.offers) {
            if (o.userId != call.user.id || o.endTime <= System.currentTimeMillis()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("hyGiftTime", o.endTime);
            m.put("hyGiftTitle", o.title);
            return ApiServer.ok(m);
        }
        return ApiServer.ok(null);
    }

    /** The coins of member [userId] (the wallet's balance). */
    public synchronized int coins(int userId) {
        for (Wallet w : seed.wallets) if (w.userId == userId) return w.balance;
        return 0;
    }

    /** The yellow diamonds of member [userId], which are spent before coins. */
    public synchronized int yellowDiamonds(int userId) {
        for (Wallet w : seed.wallets) if (w.userId == userId) return w.yellowDiamondsBalance;
        return 0;
    }

    /** The gift pack on offer now: the first of the packs, or none. */
    private Map<String, Object> currentGiftPack(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        return ApiServer.ok(seed.giftPacks.isEmpty() ? null : seed.giftPacks.get(0));
    }

    /** Creates an unpaid order: payType 1 answers a WeChat pay request, 2 an Alipay order string. */
    private Map<String, Object> buyGiftPack(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        GiftPack pack = null;
        for (GiftPack p : seed.giftPacks) if (p.id.equals(call.param("giftPackId"))) pack = p;
        if (pack == null) return ApiServer.fail(4201, "礼包已下架");
        int payType = call.intParam("payType");
        if (payType != 1 && payType != 2) return ApiServer.fail(4202, "不支持的支付方式");
        Order order = new Order();
        order.orderNo = String.format("GP%08d", orders.size() + 1);
        order.userId = call.user.id;
        order.giftPackId = pack.id;
        order.payType = payType;
        order.amount = pack.price;
        orders.add(order);
        Map<String, Object> data = new LinkedHashMap<>();
        if (payType == 1) {
            data.put("openAppId", "wx0000000000000000");
            data.put("partnerid", "1000000000");
            data.put("prepayid", "wx" + order.orderNo);
            data.put("noncestr", order.orderNo);
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("sign", "unsigned");
            data.put("reqUserName", "gh_000000000000");
            data.put("reqPath", "pages/pay/index");
            data.put("totalPath", "pages/pay/index?orderNo=" + order.orderNo);
        } else {
            data.put("type", "app");
            data.put("body", "app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22" + order.orderNo
                    + "%22%2C%22total_amount%22%3A%22" + pack.price + "%22%2C%22subject%22%3A%22" + pack.name
                    + "%22%7D&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0&sign=unsigned");
        }
        return ApiServer.ok(data);
    }

    /** The member's last order: what it paid in, which stays 0 because no order is paid here. */
    private Map<String, Object> lastOrderInfo(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", null);
        for (Order o : orders) if (o.userId == call.user.id) data.put("orderNo", o.orderNo);
        data.put("balance", 0);
        data.put("feedbackFlag", 0);
        data.put("feedbackMoney", 0);
        data.put("firstChargeFlag", 0);
        return ApiServer.ok(data);
    }

    /** Takes [amount] coins from member [userId]'s wallet; false (nothing taken) when the wallet holds fewer. */
    public synchronized boolean spendCoins(int userId, int amount) {
        for (Wallet w : seed.wallets) {
            if (w.userId != userId) continue;
            if (w.balance < amount) return false;
            w.balance -= amount;
            return true;
        }
        return amount <= 0;
    }

    /** Takes recharge product [productId] off sale. */
    public synchronized void endSale(String productId) {
        seed.products.removeIf(p -> p.productId.equals(productId));
    }

    /** Creates an unpaid Alipay order for a recharge product. */
    private Map<String, Object> createOrder(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        for (Product p : seed.products)
            if (p.productId.equals(call.param("productId"))) return aliPayOrder(call.user.id, "RC", p.productId, null, p.price, p.coins + "金币");
        return ApiServer.fail(4211, "该充值档位已下架");
    }

    /** Creates an unpaid Alipay order for a VIP level (buyMethod 2: Alipay). */
    private Map<String, Object> buyVip(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.intParam("buyMethod") != 2) return ApiServer.fail(4202, "不支持的支付方式");
        for (Vip v : seed.vips)
            if (v.vipId.equals(call.param("vipId"))) return aliPayOrder(call.user.id, "VP", null, v.vipId, v.price, v.name);
        return ApiServer.fail(4212, "该会员已下架");
    }

    private Map<String, Object> aliPayOrder(int userId, String prefix, String productId, String vipId, String price, String subject) {
        Order order = new Order();
        order.orderNo = String.format("%s%08d", prefix, orders.size() + 1);
        order.userId = userId;
        order.productId = productId;
        order.vipId = vipId;
        order.payType = 2;
        order.amount = price;
        orders.add(order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", "app");
        data.put("body", "app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22" + order.orderNo
                + "%22%2C%22total_amount%22%3A%22" + price + "%22%2C%22subject%22%3A%22" + subject
                + "%22%7D&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0&sign=unsigned");
        return ApiServer.ok(data);
    }
}
