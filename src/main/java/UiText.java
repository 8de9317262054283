/**
 * Holds two fixed tables of user-facing English text: error messages and screen prompts. Entries
 * are reached by array index, so reordering or inserting strings shifts the meaning of every later
 * index. Several prompts end in newlines or a trailing space, so text can follow on the next line
 * or the same line.
 */
final class UiText {

    static final String[] errorMessages = {
            "Wrong user",
            "Wrong password",
            "Wrong amount",
            "Wrong phone number",
            "Wrong PIN",
            "Wrong reference",
            "Error in configuration",
            "Bad GPRS signal",
            "Error in transaction",
            "Error in query",
            "Error. Please, repeat the process"
    };

    static final String[] promptMessages = {
            "INFORMATION TO BE ENTERED BY THE SELLER:\n\n",
            "INFORMATION TO BE ENTERED BY THE BUYER:\n\n",
            "Customer's name:\n",
            "Customer's id #:\n",
            "Passfrase:\n",
            "Quantity to pay: ",
            "Customer: verify your data and enter your PIN\n\n",
            "Purchase",
            "Sale",
            "Running...",
            "Help",
            "Seller: verify the identity of your customer in the next screen",
            "Result",
            "Configuration done",
            "Modification done"
    };
}
