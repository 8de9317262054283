import java.math.BigInteger;

/**
 * An RSA private key with its CRT factors, read through getters; being private, they can be
 * assigned only within this class.
 */
public final class MenuItems extends FieldPair {

    private BigInteger p;
    private BigInteger q;
    private BigInteger dP;
    private BigInteger dQ;
    private BigInteger qInv;

    /**
     * modulus and exponent go to FieldPair; the rest are the CRT factors: p, q, dP, dQ and qInv.
     */
    public MenuItems(boolean isPrivate, BigInteger modulus, BigInteger exponent, BigInteger p,
                     BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(isPrivate, modulus, exponent);
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public final BigInteger getP() {
        return p;
    }

    public final BigInteger getQ() {
        return q;
    }

    public final BigInteger getDP() {
        return dP;
    }

    public final BigInteger getDQ() {
        return dQ;
    }

    public final BigInteger getQInv() {
        return qInv;
    }
}
