/*
 * Immutable value holding a key's status, numeric id, type and prefix. Equality, hashing and text
 * form are all built from these four fields.
 */
package security;

import U4.f_2;

import java.util.Objects;

public final class KeyInfo {
    public final f_2 status;
    public final int keyId;
    public final String keyType;
    public final String keyPrefix;

    public KeyInfo(f_2 status, int keyId, String keyType, String keyPrefix) {
        this.status = status;
        this.keyId = keyId;
        this.keyType = keyType;
        this.keyPrefix = keyPrefix;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof KeyInfo)) {
            return false;
        }
        KeyInfo keyInfo = (KeyInfo) object;
        // status is compared with ==, so it matches only the same instance. keyType and keyPrefix
        // use equals, so a null keyType or keyPrefix on this object throws NullPointerException.
        return this.status == keyInfo.status && this.keyId == keyInfo.keyId && this.keyType.equals(keyInfo.keyType) && this.keyPrefix.equals(keyInfo.keyPrefix);
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts nulls, so hashing works even when equals would throw.
        return Objects.hash(new Object[]{this.status, Integer.valueOf(this.keyId), this.keyType, this.keyPrefix});
    }

    @Override
    public final String toString() {
        return "(status=" + this.status + ", keyId=" + this.keyId + ", keyType='" + this.keyType + "', keyPrefix='" + this.keyPrefix + "')";
    }
}
