import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One 16-byte AES block at a time, for SecureRecordStore. The key is the raw 16 bytes of the
 * material stored as record 1 of "pago".
 */
public final class AesCipher {

    public static Object createKey(byte[] material) {
        return new SecretKeySpec(material, 0, 16, "AES");
    }

    public static byte[] encrypt(byte[] source, int offset, Object key) throws Exception {
        return process(Cipher.ENCRYPT_MODE, source, offset, key);
    }

    public static byte[] decrypt(byte[] source, int offset, Object key) throws Exception {
        return process(Cipher.DECRYPT_MODE, source, offset, key);
    }

    private static byte[] process(int mode, byte[] source, int offset, Object key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, (SecretKeySpec) key);
        return cipher.doFinal(source, offset, 16);
    }
}
