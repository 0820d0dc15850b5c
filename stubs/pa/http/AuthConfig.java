// Stand-in for the UFile upload SDK's key pair (see pa/model/UploadInfo.java).
package pa.http;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A key pair that signs uploads: "UCloud publicKey:base64(HMAC-SHA1(privateKey, data))". */
public class AuthConfig {
    private final String publicKey;
    private final String privateKey;

    public AuthConfig(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return "UCloud " + publicKey + ":" + Base64.getEncoder().encodeToString(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
