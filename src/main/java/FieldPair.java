public class FieldPair extends BaseItem {
	private FormField field1;
	private FormField field2;

	/**
	 * Keeps the two fields exactly as passed; lastItem is not stored.
	 */
	public FieldPair (boolean lastItem, FormField item1, FormField item2){
		this.field1 = item1;
		this.field2 = item2;
	}
	
	public final FormField getFirst(){
		return this.field1;
	}
	
	public final FormField getSecond(){
		return this.field2;
	}
}
