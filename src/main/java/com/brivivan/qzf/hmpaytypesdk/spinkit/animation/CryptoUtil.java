/*
 * Builds the two encrypted parts of a pay request: generateKey makes a random AES key, encrypt
 * seals the request map under it, and encryptKey seals that same Base64 key text under the
 * embedded RSA public key. Callers must pass the same generateKey result to both. Gateway.pay
 * reverses this: RSA-decrypt, Base64-decode to key bytes, then AES-decrypt the data.
 */
package com.brivivan.qzf.hmpaytypesdk.spinkit.animation;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encrypts the pay request: the body is AES-encrypted with a fresh key, and that key is
 * RSA-encrypted with the gateway's public key. Every method returns null when it fails.
 */
public class CryptoUtil {

    /**
     * 网关公钥 (X.509, Base64)
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsHkzcWTbBu7tnNHsicPRJAE0eXBGrIoEnXszEZ0L4hJtRkdnn8+GjHxq3Ye5a/T+AT8h4+SrNddqhnMQm/hiWogSGtgCNGFEy1EB44VbCKRJMPzxNK5gdmXhtUYboO2tJ+LnzQ12vXNdbkPKX9a6AX0/lVrn7Xy9mFQs7oPPFcRoBrJZwLJHrPgtqertdZjXWuiFOYs0bzAMaIckLNdqw2gRtIws3z7VNkjD+e4MvAOylJXyPnV5R53tAzAJio3YxVW0tSVKNRXme6YmGV1LhmAzUEB5eCRDGmuLqTSR7Z85Gyp2LMDy+pIG6h7L2d/5E0utngkppdBkJllBzNbd2QIDAQAB";

    /**
     * @return a fresh random AES key, Base64
     */
    public static String generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 128-bit key is 16 bytes, which Base64 with NO_WRAP turns into 24 characters with
            // no line breaks.
            generator.init(128);
            return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Failures are only printed; callers must check the result for null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the map as JSON, AES-encrypted with the key, Base64
     */
    public static String encrypt(String key, Map<String, Object> map) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
            // The map becomes JSON through org.json and is encrypted as UTF-8; PKCS5 padding fills
            // up to whole 16-byte blocks, so 20 bytes of JSON give 32 bytes of ciphertext.
            byte[] encrypted = cipher.doFinal(new JSONObject(map).toString().getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the key RSA-encrypted with the gateway's public key, Base64
     */
    public static String encryptKey(String key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP))));
            // The Base64 text of the key, not its raw bytes, is encrypted, so the receiver must
            // Base64-decode it after RSA decryption.
            return Base64.encodeToString(cipher.doFinal(key.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
