/*
 * Builds, once at class load, the HMAC key type, key manager, key manager factory and key template
 * that MacConfigRegistrar registers. It also maps HashType and OutputPrefixType enum values onto
 * HashAlgorithm constants. The key manager and the key template receive the same TypeUrl object,
 * built from one fixed type URL string.
 */
package crypto.mac;

import app.keys.TypeUrl;
import app.params.ParamsFactory;
import app.ui.theme.KeyManager;
import app.ui.theme.KeyManagerFactory;
import app.ui.theme.KeyTemplate;
import app.ui.theme.KeyType;
import app.ui.theme.OAuthRedirect;

import crypto.proto.HashType;
import crypto.proto.OutputPrefixType;

import java.security.GeneralSecurityException;

public abstract class HmacProtoConverters {

    public static final KeyType hmacKeyType;
    public static final KeyManager hmacKeyManager;
    public static final KeyManagerFactory hmacKeyManagerFactory;
    public static final KeyTemplate hmacKeyTemplate;

    static {
        // Built once and handed to both the KeyManager and the KeyTemplate below, so both are
        // constructed from the same TypeUrl instance.
        TypeUrl typeUrl = OAuthRedirect.typeUrl("type.googleapis.com/google.crypto.tink.HmacKey");
        hmacKeyType = new KeyType(HmacKey.class);
        hmacKeyManager = new KeyManager(typeUrl);
        hmacKeyManagerFactory = new KeyManagerFactory(HmacKeyManagerImpl.class);
        ParamsFactory paramsFactory = new ParamsFactory(15);
        hmacKeyTemplate = new KeyTemplate(typeUrl, paramsFactory);
    }

    /**
     * Example: a HashType whose ordinal is 3 returns SHA256, while ordinal 0 or 6 falls to the
     * default branch and throws.
     */
    public static HashAlgorithm parseHashType(HashType hashType) throws GeneralSecurityException {
        // Mapped by the enum's ordinal; ordinal 0 is the unknown value.
        switch (hashType.ordinal()) {
            case 1: return HashAlgorithm.SHA1;
            case 2: return HashAlgorithm.SHA384;
            case 3: return HashAlgorithm.SHA256;
            case 4: return HashAlgorithm.SHA512;
            case 5: return HashAlgorithm.SHA224;
            default:
                // Reached for ordinal 0 and for any ordinal above 5. The message reports
                // getNumber() rather than the ordinal that the switch tested.
                throw new GeneralSecurityException("Unable to parse HashType: " + hashType.getNumber());
        }
    }

    public static HashAlgorithm parseOutputPrefixType(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        // Mapped by the enum's ordinal; ordinal 0 is the unknown value.
        switch (outputPrefixType.ordinal()) {
            case 1: return HashAlgorithm.TINK;
            case 2: return HashAlgorithm.LEGACY;
            case 3: return HashAlgorithm.RAW;
            case 4: return HashAlgorithm.CRUNCHY;
            default:
                // Reached for ordinal 0 and for any ordinal above 4. As in parseHashType, the
                // message shows getNumber() and not the ordinal.
                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
        }
    }
}
