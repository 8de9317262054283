/**
 * Pairs a display label with an integer value, the type OptionListener receives.
 */
public final class Option {

	String label;
	int value;
	
	public Option(String label, int value){
		this.label = label;
		this.value = value;
	}	
}
