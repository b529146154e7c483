/*
 * Stand-in for the maker's JOSE library: the elliptic curves it signs with. Called members only.
 */
package org.braledex.json.jose.jws;

import java.security.interfaces.ECPublicKey;

/** The supported curves, found by key size. */
public enum SupportedEllipticCurve {
    P256("P-256", 256), P384("P-384", 384), P521("P-521", 521);

    private final String standardName;
    private final int fieldSize;

    SupportedEllipticCurve(String standardName, int fieldSize) {
        this.standardName = standardName;
        this.fieldSize = fieldSize;
    }

    public String getStandardName() {
        return standardName;
    }

    /** The curve of the key; IllegalArgumentException for another curve. */
    public static SupportedEllipticCurve forKey(ECPublicKey key) {
        int size = key.getParams().getCurve().getField().getFieldSize();
        for (SupportedEllipticCurve curve : values()) {
            if (curve.fieldSize == size) {
                return curve;
            }
        }
        throw new IllegalArgumentException("Unsupported curve of " + size + " bits");
    }
}
