/**
 * Updates the card or the PIN of a configured mobile with the payment server, the fields
 * encrypted with the stored key. Empty fields leave the stored ones as they are.
 */
final class PaymentSender extends SecureSession {

    public PaymentSender(String host, String path, String mobile, String pin, String holderAndAddress,
                         String cardAndBank, String cardNumber, String expiry, String cvv, String extra,
                         ResultLogger logger) {
        super(host, path, mobile, pin, holderAndAddress, cardAndBank, cardNumber, expiry, cvv, extra, logger);
    }

    /**
     * Returns false when the request could not be made.
     */
    public final boolean execute() {
        byte[] payload = new SecureRecordStore(fields.getBytes()).buildPayload();
        String answer = payload == null ? null : send(3, payload);
        if (answer == null) {
            return false;
        }
        report(answer, UiText.promptMessages[14]);
        return true;
    }
}
