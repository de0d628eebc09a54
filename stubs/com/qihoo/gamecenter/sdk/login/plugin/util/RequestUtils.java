// Stand-in for the game-center SDK's request helpers (the SDK is not rebuilt): query building and
// the DES encryption that a request and its reply share under one key.
package com.qihoo.gamecenter.sdk.login.plugin.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RequestUtils {
    private static final SecureRandom random = new SecureRandom();
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static class Param {
        final String name;
        final String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static String generateNonce() {
        return Long.toHexString(random.nextLong());
    }

    // Eight characters: one DES key.
    public static String generateDesKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    /**
     * The base, then the plain parameters, then "m" holding the encrypted ones. The third list
     * joins the encrypted ones: its parameters that the second list lacks are encrypted too, so a
     * list given as both goes in once.
     */
    public static String buildUrl(String base, List<Param> plain, List<Param> encrypted, List<Param> third,
            String desKey) {
        List<Param> secret = new ArrayList<Param>(encrypted);
        for (Param param : third) {
            if (!secret.contains(param)) {
                secret.add(param);
            }
        }
        return base + query(plain) + "&m=" + encode(encrypt(query(secret), desKey));
    }

    private static String query(List<Param> params) {
        StringBuilder query = new StringBuilder();
        for (Param param : params) {
            query.append(query.length() == 0 ? "" : "&").append(encode(param.name)).append('=')
                    .append(encode(param.value));
        }
        return query.toString();
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    // DES of the text's UTF-8 bytes, in Base64; the relation server stand-in answers with it too.
    public static String encrypt(String text, String desKey) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, desKey)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The reverse of encrypt; null for null. Text that is not such a cipher text throws.
    public static String decrypt(String text, String desKey) {
        if (text == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, desKey).doFinal(Base64.getDecoder().decode(text.trim())),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String desKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(desKey.getBytes(StandardCharsets.UTF_8), "DES"));
        return cipher;
    }

    public static String buildErrorResult(int code, String msg) {
        try {
            return new JSONObject().put("errno", code).put("errmsg", msg).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
