/**
 * This interface is to be implemented by any class that listens for
 * the user's choice of an option.
 */
public interface OptionListener {

    /**
     * Receives the chosen Option, which carries both its label and its value.
     */
    void onOptionSelected(Option option);
}
