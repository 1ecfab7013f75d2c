/*
 * Static initializer that registers AeadKeyManager with n_2.g and, unless Y4.a_2.a() is true,
 * registers an h_2 built for F_2 with one f_2 for U4.c_2. VERSION is assigned inside the static
 * block, so it is not a compile-time constant, and reading it forces this registration to run.
 */
package crypto.keyset;

import U4.n_2;

import V4.f_2;
import V4.h_2;

import g5.F_2;
import g5.s0_2;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

public abstract class PrimitiveRegistration {
    public static final int VERSION;

    static {
        VERSION = 0;
        f_2[] factoryArr = {new f_2(9, U4.c_2.class)};
        HashMap hashMap = new HashMap();
        for (f_2 factory : factoryArr) {
            // A primitive class listed twice among the factories throws IllegalArgumentException;
            // the single factory here yields one map entry.
            if (!hashMap.containsKey(factory.a)) {
                hashMap.put(factory.a, factory);
            } else {
                throw new IllegalArgumentException(androidx.concurrent.futures.a_2.j(factory.a,
                        new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
            }
        }
        Class cls = factoryArr[0].a;
        Collections.unmodifiableMap(hashMap);
        int i = s0_2.CONFIG_NAME_FIELD_NUMBER;
        try {
            n_2.g(AeadKeyManager.INSTANCE);
            if (!Y4.a_2.a()) {
                f_2[] factoryArr2 = {new f_2(9, U4.c_2.class)};
                n_2.e(new h_2(F_2.class, factoryArr2, 8), true);
            }
        } catch (GeneralSecurityException e) {
            // A registration failure turns into ExceptionInInitializerError, so the class fails to
            // initialise and later uses of it throw NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }
}
