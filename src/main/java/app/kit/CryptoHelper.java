package app.kit;

import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper extends KitBase {

    /**
     * Generates a MD5 hexadecimal string from plain text
     *
     * @param plainText Input string to hash
     * @return MD5 hash as hexadecimal string
     */
    public String md5(String plainText) {
        return md5Of(getIoKit().toBytes(plainText));
    }

    /**
     * Generates MD5 hexadecimal string from provided bytes
     *
     * @param plainBytes Input bytes array
     * @return MD5 hash as hexadecimal string
     */
    public String md5Of(byte[] plainBytes) {
        try {
            // Empty or null input gives "" rather than the digest of zero bytes; null is returned
            // only when hashing fails.
            if (plainBytes == null || plainBytes.length == 0) {
                return "";
            }
            return getTextCodec().bytesToHex(digest(plainBytes, "MD5"));
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Generates a SHA-256 hexadecimal string from plain text
     *
     * @param plainText Input string to hash
     * @return SHA-256 hash as hexadecimal string
     */
    public String sha256(String plainText) {
        return hash(plainText, "SHA-256");
    }

    /**
     * Generates selected algorithm based on hexadecimal string from plain text
     *
     * @param plainText Input string to hash
     * @param algorithm String of the algorithm type name
     * @return the [algorithm] hash as hexadecimal string
     */
    public String hash(String plainText, String algorithm) {
        return hashBytes(getIoKit().toBytes(plainText), algorithm);
    }

    /**
     * Generates selected algorithm based on hexadecimal string from provided bytes
     *
     * @param plainBytes Input bytes array to hash
     * @param algorithm String of the algorithm type name
     * @return the [algorithm] hash as hexadecimal string
     */
    public String hashBytes(byte[] plainBytes, String algorithm) {
        try {
            if (plainBytes == null || plainBytes.length == 0) {
                return "";
            }
            // A null or empty algorithm name falls back to SHA-256.
            if (isEmpty(algorithm)) {
                algorithm = "SHA-256";
            }
            return getTextCodec().bytesToHex(digest(plainBytes, algorithm));
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Computes digest for bytes using selected algorithm
     *
     * @param content Bytes to be digested
     * @param algorithm Selected algorithm for digest
     *
     * @return Digested bytes
     *
     * @throws NoSuchAlgorithmException
     */
    public byte[] digest(byte[] content, String algorithm) throws NoSuchAlgorithmException {
        // Null or empty content gives null, which the callers above screen out first.
        if (isNotNull(content) && content.length > 0) {
            final MessageDigest sha256 = MessageDigest.getInstance(algorithm);
            return sha256.digest(content);
        }
        return null;
    }

    /**
     * Performs AES encryption or decryption on string input using given key and IV
     *
     * @param plainText String text to encrypt or hex text to decrypt
     * @param aesKey String key for encryption, null for device fingerprint
     * @param ivkey String initialization vector, empty for null vector
     *
     * @return String result or null on failure
     */
    public String cryptAes(String plainText, String aesKey, String ivkey, boolean isEncrypt) {
        int mode = isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        return cipherAes(plainText, aesKey, ivkey, mode);
    }

    public String cryptAesKey(String plainText, String aesKey, boolean isEncrypt) {
        return cryptAes(plainText, aesKey, null, isEncrypt);
    }

    public String cryptAesSimple(String plainText, boolean isEncrypt) {
        return cryptAesKey(plainText, null, isEncrypt);
    }

    public final String cipherAes(String plainText, String aesKey, String ivKey, int mode) {
        try {
            String result = null;

            if (isEmpty(plainText)) {
                return null;
            }

            // With no key given, the key comes from the device fingerprint, so ciphertext only
            // decrypts on the same device and app signature.
            if (isEmpty(aesKey)) {
                aesKey = getDeviceFingerprint();
            }

            // Get the cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // A given IV uses its raw default-charset bytes and must be exactly 16 bytes for AES,
            // or init fails and null is returned.
            final byte[] ivBytes = isNotEmpty(ivKey) ? ivKey.getBytes() : new byte[cipher.getBlockSize()];
            // SHA-256 of the key text gives 32 bytes, so any key string becomes a 256-bit AES key.
            final byte[] keyBytes = digest(aesKey.getBytes(), "SHA-256");

            // Generate secret key
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            // Encrypt with the key and the IV value
            cipher.init(mode, key, new IvParameterSpec(ivBytes));
            if (mode == Cipher.DECRYPT_MODE) {
                // Decryption expects hex input, matching the hex that encryption produces below.
                result = new String(cipher.doFinal(getTextCodec().hexToBytes(plainText)), "UTF-8");
            } else {
                final byte[] plainBytes = plainText.getBytes("UTF-8");
                result = getTextCodec().bytesToHex(cipher.doFinal(plainBytes));
            }

            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Generates a fingerprint string by combining device and app identifiers.
     * Includes hardware identifiers and the app signature.
     *
     * @return MD5 hash of the fingerprint components
     */
    public final String getDeviceFingerprint() {
        // Parts are joined with no separator, so a value moved between neighbouring parts can give
        // the same fingerprint.
        StringBuilder fingerprint = new StringBuilder();

        String device = Build.HARDWARE;
        if (isNotEmpty(device)) {
            fingerprint.append(device);
        }

        String identifier = getDeviceInfo().getAndroidId(getAppContext());
        if (isNotEmpty(identifier)) {
            fingerprint.append(identifier);
        }

        String serial = getDeviceInfo().getSerial(getAppContext());
        if (isNotEmpty(serial)) {
            fingerprint.append(serial);
        }

        Signature signature = getAppHelper().getSignature(getAppContext());
        if (isNotNull(signature)) {
            fingerprint.append(signature.toCharsString());
        }

        // Missing parts are skipped rather than failing, so the fingerprint changes if an
        // identifier later becomes readable.
        return md5(fingerprint.toString());
    }

    /**
     * Decodes a Base64 encoded string into a byte array using the default flag (Base64.NO_WRAP).
     * This method first checks if the input string is empty before attempting to decode.
     *
     * @param input The Base64 encoded string to decode.
     * @return A byte array representing the decoded data, or null if the input is empty.
     */
    public byte[] decodeBase64(String input) {
        return decodeBase64With(input, Base64.NO_WRAP);
    }

    /**
     * Decodes a Base64 encoded string into a byte array using the specified flags.
     * This method first checks if the input string is empty before attempting to decode.
     *
     * @param input The Base64 encoded string to decode.
     * @param flags Integer, flags for Base64 decoding behavior.
     * @return A byte array representing the decoded data, or null if the input is empty.
     */
    public byte[] decodeBase64With(String input, int flags) {
        if (isEmpty(input)) {
            return null;
        }
        return Base64.decode(input, flags);
    }

    /**
     * Encodes a byte array into Base64 using the default flag (Base64.NO_WRAP).
     * This method first checks if the input array is null or empty before attempting to encode.
     *
     * @param input The byte array to encode.
     * @return A Base64 encoded byte array, or null if the input is null or empty.
     */
    public byte[] encodeBase64(byte[] input) {
        return encodeBase64With(input, Base64.NO_WRAP);
    }

    /**
     * Encodes a byte array into Base64 using the specified flags.
     * This method first checks if the input array is null or empty before attempting to encode.
     *
     * @param input The byte array to encode.
     * @param flags Integer, flags for Base64 encoding behavior.
     * @return A Base64 encoded byte array, or null if the input is null or empty.
     */
    public byte[] encodeBase64With(byte[] input, int flags) {
        if (input == null || input.length == 0) {
            return null;
        }
        return Base64.encode(input, flags);
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public String crypt(String plainText, boolean isEncrypt) {
        return cryptAesSimple(plainText, isEncrypt);
    }
}
