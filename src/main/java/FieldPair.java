import java.math.BigInteger;

public class FieldPair extends BaseItem {
	private BigInteger field1;
	private BigInteger field2;

	/**
	 * Keeps the two fields exactly as passed; lastItem is not stored.
	 */
	public FieldPair (boolean lastItem, BigInteger item1, BigInteger item2){
		this.field1 = item1;
		this.field2 = item2;
	}
	
	public final BigInteger getFirst(){
		return this.field1;
	}
	
	public final BigInteger getSecond(){
		return this.field2;
	}
}
