// Part of the API server stand-in (see ApiServer.java): the wallet: bank-name lookup by card number,
// binding a bank card (limited tries, card number checked) or an Alipay account, and the wallet data.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class WalletApi {
    private final ApiServer server;
    private final GamesSeed seed;
    /** Member id to the binding tries left. */
    final Map<Integer, Integer> triesLeft = new HashMap<>();
    /** Member id to the bound card {bankNumber, userName, identNumber, bankName}. */
    final Map<Integer, Map<String, String>> cards = new HashMap<>();
    /** Member id to the bound Alipay account {account, userName}. */
    final Map<Integer, Map<String, String>> aliPay = new HashMap<>();

    WalletApi(ApiServer server, GamesSeed seed) {
        this.server = server;
        this.seed = seed;
        server.route("wallet/queryBankName", this::queryBankName);
        server.route("wallet/bindBankCard", this::bindBankCard);
        server.route("wallet/bindAliPay", this::bindAliPay);
        server.route("wallet/chargeData", this::chargeData);
    }

    private String bankOf(String number) {
        return number.length() < 6 ? null : seed.banks.get(number.substring(0, 6));
    }

    private Map<String, Object> queryBankName(ApiServer.Call call) {
        String bank = bankOf(call.param("number"));
        return bank == null ? ApiServer.fail(4201, "无法识别该银行卡") : ApiServer.ok(bank);
    }

    /** The Luhn check digit rule that bank card numbers follow. */
    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private Map<String, Object> bindBankCard(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int tries = triesLeft.getOrDefault(call.user.id, seed.bindBankTries);
        if (tries <= 0) return ApiServer.fail(4202, "今日绑定次数已用完");
        triesLeft.put(call.user.id, tries - 1);
        String number = call.param("bankNumber");
        String bank = bankOf(number);
        if (!luhn(number) || bank == null) return ApiServer.fail(4203, "银行卡号有误");
        if (!bank.equals(call.param("bankName"))) return ApiServer.fail(4204, "卡号与所属银行不符");
        if (call.param("userName").trim().isEmpty()) return ApiServer.fail(4205, "请填写持卡人姓名");
        Map<String, String> card = new LinkedHashMap<>();
        for (String k : new String[] {"bankNumber", "userName", "identNumber", "bankName"}) card.put(k, call.param(k));
        cards.put(call.user.id, card);
        return ApiServer.ok(null);
    }

    private Map<String, Object> bindAliPay(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.param("account").isEmpty() || call.param("userName").isEmpty()) return ApiServer.fail(4206, "请填写支付宝账号和真实姓名");
        Map<String, String> account = new LinkedHashMap<>();
        account.put("account", call.param("account"));
        account.put("userName", call.param("userName"));
        aliPay.put(call.user.id, account);
        return ApiServer.ok(null);
    }

    private Map<String, Object> chargeData(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", server.gift.coins(call.user.id));
        data.put("yellowDiamondsBalance", server.gift.yellowDiamonds(call.user.id));
        data.put("bindBankTryNum", triesLeft.getOrDefault(call.user.id, seed.bindBankTries));
        return ApiServer.ok(data);
    }
}
