/*
 * Signs text with SHA256withRSA. The Base64 text of a PKCS#8 private key is decoded and turned
 * into a PrivateKey, which signs the UTF-8 bytes of data. The signature comes back as single-line
 * Base64 (NO_WRAP). Any failure, such as bad Base64, a wrong key format or a missing algorithm, is
 * printed and gives null, so callers must check for null.
 */
package com.m2m.health.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * description: SHA256withRSA Base64编码
 */
public class SHA256withRSA_Base64 {

    public static String sign(String privateKeyBase64, String data) {
        try {
            // 解码私钥
            byte[] privateKeyBytes = android.util.Base64.decode(privateKeyBase64,
                    android.util.Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);

            // 获取私钥对象
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = kf.generatePrivate(keySpec);

            // 创建签名对象
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);

            // 输入要签名的数据
            signature.update(data.getBytes(StandardCharsets.UTF_8));

            // 计算签名并Base64编码
            byte[] signedData = signature.sign();
            return android.util.Base64.encodeToString(signedData, android.util.Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
