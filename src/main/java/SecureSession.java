import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Configures a card with the payment server. Fresh key material goes to record 1 of "pago", and to
 * the server under its RSA public key; the card fields follow encrypted with that key. The first
 * byte of a body to the payment servlet is the operation: 1 payment, 2 configuration, 3 update.
 */
class SecureSession {

    /**
     * The payment server's RSA public key.
     */
    static final BigInteger MODULUS = new BigInteger(
            "b82656cddf811ed8a458e4afcd43be258c6716e87fa5f024c90267d2e6c057ca42319de2272006db1f1df52a14727ba92e1b543864c5a417f8a52bc0f177480825cb6efb8eb1833c675a5e955696061ea32bd23271fdbaa915ee9080a54ae494d1f10c86a494dc80ffe042d09cb2277055cf31824ea03f656c1ccb389bd751cb", 16);
    static final BigInteger EXPONENT = new BigInteger("10001", 16);

    String url;
    String fields;
    ResultLogger logger;

    public SecureSession() {
    }

    public SecureSession(String host, String path, String mobile, String pin, String holderAndAddress,
                         String cardAndBank, String cardNumber, String expiry, String cvv, String extra,
                         ResultLogger logger) {
        this.url = "http://" + host + path + "TestServlet";
        this.fields = mobile + "&" + pin + "&" + holderAndAddress + "&" + cardAndBank + "&" + cardNumber
                      + "&" + expiry + "&" + cvv + "&" + extra;
        this.logger = logger;
    }

    /**
     * Whether the card has been configured: record 1 of "pago" holds the key material.
     */
    public final boolean hasStoredRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("pago", false);
            try {
                return store.getRecord(1) != null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false only when the server says this mobile is already configured.
     */
    public final boolean startSession() {
        byte[] material = new byte[16];
        new SecureRandom().nextBytes(material);
        byte[] body = null;
        try {
            RecordStoreHelper.deleteStore("pago");
            RecordStore store = RecordStore.openRecordStore("pago", true);
            store.addRecord(material, 0, material.length);
            store.closeRecordStore();
            RsaBlockCipher rsa = new RsaBlockCipher();
            rsa.init(true, new FieldPair(true, MODULUS, EXPONENT));
            byte[] keyBlock = rsa.processBlock(material, 0, material.length);
            byte[] payload = new SecureRecordStore(fields.getBytes()).buildPayload();
            body = new byte[keyBlock.length + payload.length];
            System.arraycopy(keyBlock, 0, body, 0, keyBlock.length);
            System.arraycopy(payload, 0, body, keyBlock.length, payload.length);
        } catch (Exception e) {
            body = null;
        }
        String answer = body == null ? null : send(2, body);
        if ("ALREADY".equals(answer)) {
            // the server keeps the key of the first configuration
            RecordStoreHelper.deleteStore("pago");
            return false;
        }
        report(answer, UiText.promptMessages[13]);
        return true;
    }

    /**
     * Hands the answer on: the success text for "OK", else the error the server names.
     */
    final void report(String answer, String success) {
        if ("OK".equals(answer)) {
            logger.logResult(success);
            return;
        }
        int error = 10;
        try {
            error = Integer.parseInt(answer.substring(6));
        } catch (Exception e) {
        }
        if (error < 0 || error >= UiText.errorMessages.length) {
            error = 10;
        }
        logger.logResult(UiText.errorMessages[error]);
    }

    /**
     * Posts the operation and its data; returns the server's decrypted answer, or null when the
     * request could not be made.
     */
    final String send(int operation, byte[] data) {
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            out = connection.openOutputStream();
            out.write(operation);
            out.write(data);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            byte[] answer = new byte[(int) connection.getLength()];
            int offset = 0;
            int read;
            while (offset < answer.length && (read = in.read(answer, offset, answer.length - offset)) != -1) {
                offset += read;
            }
            return new String(new SecureRecordStore(answer).loadDecrypted()).trim();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
