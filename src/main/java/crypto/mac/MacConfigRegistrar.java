/*
 * Registers the MAC wrappers, key managers, key types, key templates and primitives with the
 * shared registries, and runs that registration itself when the class is initialised. register()
 * first adds two primitive wrappers, a MacKeyManager and the four HMAC objects built by
 * HmacProtoConverters. Only when RegistrationPolicy.isRestricted() returns false does it also add
 * a second MacKeyManager and the LegacyMacTemplates objects. Because the static block calls
 * register(), loading this class performs the registration, and a GeneralSecurityException makes
 * class initialisation fail.
 */
package crypto.mac;

import androidx.concurrent.futures.a_2;

import app.ui.theme.KeyManagerRegistry;
import app.ui.theme.PrimitiveRegistry;

import crypto.proto.HmacKeyProto;
import crypto.proto.RegistryConfig;

import factories.PrimitiveProvider;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import policy.RegistrationPolicy;

import primitives.CryptoRegistry;
import primitives.MacPrimitive;

public abstract class MacConfigRegistrar {
    public static void register() throws GeneralSecurityException {
        CryptoRegistry.registerPrimitiveWrapper(MacWrapperFactory.instance);
        CryptoRegistry.registerPrimitiveWrapper(MacPrimitiveWrapper.instance);
        CryptoRegistry.registerKeyManager(new MacKeyManager(), true);
        KeyManagerRegistry keyManagerRegistry = KeyManagerRegistry.INSTANCE;
        // Reading these static fields triggers HmacProtoConverters' static block, so its four
        // objects are built before they are registered here.
        keyManagerRegistry.registerKeyType(HmacProtoConverters.hmacKeyType);
        keyManagerRegistry.registerKeyManager(HmacProtoConverters.hmacKeyManager);
        keyManagerRegistry.registerKeyManagerFactory(HmacProtoConverters.hmacKeyManagerFactory);
        keyManagerRegistry.registerKeyTemplate(HmacProtoConverters.hmacKeyTemplate);
        PrimitiveRegistry.INSTANCE.register(MacKeyManager.primitive);
        // The further key manager is only registered when registration is not restricted.
        if (!RegistrationPolicy.isRestricted()) {
            // Unlike the no-argument manager registered above, this one is built with
            // HmacKeyProto.class and a PrimitiveProvider for MacPrimitive.
            CryptoRegistry.registerKeyManager(new MacKeyManager(HmacKeyProto.class, new PrimitiveProvider[] { new PrimitiveProvider(10, MacPrimitive.class) }), true);
            keyManagerRegistry.registerKeyType(LegacyMacTemplates.keyType);
            keyManagerRegistry.registerKeyManager(LegacyMacTemplates.keyManager);
            keyManagerRegistry.registerKeyManagerFactory(LegacyMacTemplates.keyManagerFactory);
            keyManagerRegistry.registerKeyTemplate(LegacyMacTemplates.keyTemplate);
            PrimitiveRegistry.INSTANCE.register(MacKeyManager.legacyPrimitive);
        }
    }
    static {
        PrimitiveProvider[] providers = { new PrimitiveProvider(11, MacPrimitive.class) };
        final HashMap hashMap = new HashMap();
        final PrimitiveProvider provider = providers[0];
        final Class primitiveClass = provider.primitiveClass;
        if (hashMap.containsKey(primitiveClass)) {
            throw new IllegalArgumentException(a_2.j(provider.primitiveClass, new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
        }
        hashMap.put(primitiveClass, provider);
        Class firstPrimitiveClass = providers[0].primitiveClass;
        Collections.unmodifiableMap(hashMap);
        int configNameField = RegistryConfig.CONFIG_NAME_FIELD_NUMBER;
        try {
            register();
        }
        catch (GeneralSecurityException ex) {
            // A static initialiser cannot throw a checked exception, so the failure is wrapped.
            // The class then fails to initialise, and later uses of it get NoClassDefFoundError.
            throw new ExceptionInInitializerError(ex);
        }
    }
}
