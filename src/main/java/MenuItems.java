import java.math.BigInteger;

/**
 * Exposes five form fields through read-only getters; being private, they can be assigned only
 * within this class.
 */
public final class MenuItems extends FieldPair {

    private BigInteger firstItem;
    private BigInteger secondItem;
    private BigInteger thirdItem;
    private BigInteger fourthItem;
    private BigInteger fifthItem;

    /**
     * modulus and exponent go to FieldPair; the rest are the CRT factors: p, q, dP, dQ and qInv.
     */
    public MenuItems(boolean lastItem, BigInteger modulus, BigInteger exponent, BigInteger p,
                     BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(lastItem, modulus, exponent);
        this.firstItem = p;
        this.secondItem = q;
        this.thirdItem = dP;
        this.fourthItem = dQ;
        this.fifthItem = qInv;
    }

    public final BigInteger getFirstItem() {
        return firstItem;
    }

    public final BigInteger getSecondItem() {
        return secondItem;
    }

    public final BigInteger getThirdItem() {
        return thirdItem;
    }

    public final BigInteger getFourthItem() {
        return fourthItem;
    }

    public final BigInteger getFifthItem() {
        return fifthItem;
    }
}
