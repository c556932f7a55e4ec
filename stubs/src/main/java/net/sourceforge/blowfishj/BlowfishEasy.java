/*
 * Stand-in for BlowfishEasy of the BlowfishJ library, which no package registry serves.
 * Written for this project from its callers (password scrambling): it encrypts strings with the
 * JDK's Blowfish cipher under a key made from the password and returns them as hexadecimal text.
 */
package net.sourceforge.blowfishj;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishEasy {

    private final SecretKeySpec key;

    public BlowfishEasy(char[] password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest(new String(password).getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "Blowfish");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encryptString(String plainText) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the text was not made by encryptString under the same password. */
    public String decryptString(String cipherText) {
        try {
            byte[] data = new byte[cipherText.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
