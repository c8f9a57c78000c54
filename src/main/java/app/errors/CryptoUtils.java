/*
 * Hex-encodes SHA-1 and SHA-256 digests of a string turned into ISO-8859-1 bytes. The digest
 * covers message.length() bytes, which equals the byte count because that charset uses one byte
 * per character. When the digest algorithm is unavailable, the error is logged and null is
 * returned.
 */
package app.errors;

import app.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class CryptoUtils {

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The 0x0F masks undo sign
     * extension, so the byte 0xAB (-85) becomes "ab".
     */
    private static String toHex(final byte[] buffer) {
        final StringBuilder hexString = new StringBuilder();
        for (final byte nextByte : buffer) {
            for (int i = 1; i >= 0; i--) {
                final int high = (nextByte >>> 4) & 0x0F;
                final int digit = i == 1 ? high : (nextByte & 0x0F);

                if (digit >= 0 && digit <= 9) {
                    hexString.append((char) ('0' + digit));
                } else {
                    hexString.append((char) ('a' + digit - 10));
                }
            }
        }
        return hexString.toString();
    }

    public static String sha1(final String message) {

        String result = "SHA1: wrong encoding";
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(message.getBytes("iso-8859-1"), 0, message.length());
            result = CryptoUtils.toHex(digest.digest());
        } catch (final UnsupportedEncodingException ignored) {
        } catch (final NoSuchAlgorithmException e) {
            Logger.tag("CryptoUtils").error(e);
            result = null;
        }
        return result;
    }

    public static String sha256(final String message) {

        String result = "SHA1: wrong encoding";
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(message.getBytes("iso-8859-1"), 0, message.length());
            result = CryptoUtils.toHex(digest.digest());
        } catch (final UnsupportedEncodingException ignored) {
        } catch (final NoSuchAlgorithmException e) {
            Logger.tag("CryptoUtils").error(e);
            result = null;
        }
        return result;
    }


}
