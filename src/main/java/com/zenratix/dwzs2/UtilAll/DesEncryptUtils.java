/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as text through the BASE64 class. The key string must give exactly 8 bytes, since both the key
 * and the IV are built from its bytes and the cipher rejects an IV of any other length.
 */
package com.zenratix.dwzs2.UtilAll;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesEncryptUtils {
	//加密
    public static String encryptDES(String encryptString, String encryptKey)
            throws Exception {
        IvParameterSpec iv = new IvParameterSpec(encryptKey.getBytes());
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
        // Ciphertext is a multiple of 8 bytes; e.g. a 5-byte input pads to 8 bytes and encodes to
        // 12 characters.
        char[] output = BASE64.encode(encryptedData);
        return new String(output);
    }
    //解密
    public static String decryptDES(String decryptString, String decryptKey)
            throws Exception {
    	
        byte[] byteMi = BASE64.decode(decryptString.toCharArray());
    	IvParameterSpec iv = new IvParameterSpec(decryptKey.getBytes());
        // Decryption succeeds only with the same 8-byte key used to encrypt.
        SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key,iv);
        byte decryptedData[] = cipher.doFinal(byteMi);
        // The bytes are turned back into text with the platform default charset.
        return new String(decryptedData);
    }
}
