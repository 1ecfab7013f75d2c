/*
 * Computes and checks fixed-size MAC tags with a pseudo-random function. The tag is the PRF's
 * output of tagSize bytes over the data. verify recomputes the tag and compares it with
 * MessageDigest.isEqual, whose running time does not depend on where the bytes differ.
 */
package app.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;

import app.prf.PseudoRandomFunction;
import app.primitives.MacPrimitive;

public final class TagVerifier implements MacPrimitive {
    public final PseudoRandomFunction primitive;
    public final int tagSize;

    public TagVerifier(PseudoRandomFunction primitive, int tagSize) throws GeneralSecurityException {
        this.primitive = primitive;
        this.tagSize = tagSize;
        if (tagSize < 10) {
            throw new InvalidAlgorithmParameterException("tag size too small, need at least 10 bytes");
        }
        // One computation over empty input, so a PRF that cannot produce this tag size fails here
        // at construction and not on first use.
        primitive.compute(tagSize, new byte[0]);
    }

    @Override
    public final void verify(byte[] signature, byte[] message) throws GeneralSecurityException {
        byte[] computedTag = computeTag(message);
        // isEqual returns false when the lengths differ, so a truncated signature also fails.
        if (!MessageDigest.isEqual(computedTag, signature)) {
            throw new GeneralSecurityException("invalid MAC");
        }
    }

    @Override
    public final byte[] computeTag(byte[] data) throws GeneralSecurityException {
        return this.primitive.compute(this.tagSize, data);
    }
}
