import java.math.BigInteger;

public class FieldPair extends BaseItem {
	private BigInteger modulus;
	private BigInteger exponent;

	/**
	 * Keeps the modulus and the exponent exactly as passed; isPrivate is not stored.
	 */
	public FieldPair (boolean isPrivate, BigInteger modulus, BigInteger exponent){
		this.modulus = modulus;
		this.exponent = exponent;
	}
	
	public final BigInteger getModulus(){
		return this.modulus;
	}
	
	public final BigInteger getExponent(){
		return this.exponent;
	}
}
