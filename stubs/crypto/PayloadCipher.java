package crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Stand-in for the cipher that opens the store's hidden public key. The key stays hidden here:
 * decrypt decodes nothing and always fails, so billing gets no store key and stays unpaid.
 */
public final class PayloadCipher {

    private final String storeName;

    private PayloadCipher(String storeName) {
        this.storeName = storeName;
    }

    public static PayloadCipher create(String cipherKey, String storeName, byte[] iv) {
        return new PayloadCipher(storeName);
    }

    public String decrypt(String hidden) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeySpecException, InvalidAlgorithmParameterException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        throw new InvalidKeyException("The key of " + storeName + " is not decoded in this build");
    }
}
