/*
 * A MIDP screen that registers a payment card and pays with it, switching among three forms
 * through state: a new-card form (card type, bank, holder, number, CVV, PIN twice, expiry,
 * address), a stored-card form that shows the saved card and asks for its PIN, and a PIN-change
 * form. While serverOk is true, paint and onKey hand off to the form of the current state. Once it
 * turns false, they show statusMessage full screen and read the two soft keys as Finish and Back.
 * Configuring passes the entered data to SecureSession or PaymentSender, and onMessage reacts to
 * the result text by saving a card summary in the "ExternalData" store and moving to the
 * stored-card form. Paying encrypts the session id and PIN, posts them on a background thread,
 * then fetches a booking page whose text becomes statusMessage.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class CardPaymentForm implements OptionListener {

    /**
     * Segments of a "thank" message cut out by splitLines from between the '>' and '<' markers,
     * before layoutLines wraps them.
     */
    String[] lines = null;
    /**
     * Index of the first wrapped line drawn on the message screen; the up and down keys move it.
     */
    int scrollOffset = 0;
    /**
     * How many wrapped lines fit between the top and bottom bars, computed by layoutLines.
     */
    int visibleLineCount = 0;
    int lineCount = 0;
    /**
     * Exclusive end index of the wrapped lines drawLines paints, kept equal to scrollOffset plus
     * visibleLineCount when the message is longer than the screen.
     */
    int lastVisibleLine = 0;
    /**
     * paint lays the message out again only while this is true; onKey sets it back to true when
     * leaving the message screen, so the next message is wrapped afresh.
     */
    boolean needsLayout = true;
    Image scrollUpIcon = null;
    Image scrollDownIcon = null;
    String[] wrappedLines = null;
    Display display;
    GameCanvas midlet;
    OptionMenu cardForm = null;
    OptionMenu resultForm = null;
    OptionMenu pinChangeForm = null;
    ChoiceGroup cardTypeSelector = null;
    ChoiceList bankSelector;
    /**
     * buildEditForm overwrites this with the fourth stored card record, which saveCard writes as
     * the MMYY expiry; the PIN-change request passes it in the argument slot where the configure
     * request passes the expiry.
     */
    String cardTypeCode = "0609";
    InputBox cardHolderField = null;
    Option configureCommand;
    Option backCommand;
    Option newCardCommand;
    Option ignoreCommand;
    Option payCommand;
    Option changePinCommand;
    Option editBackCommand;
    Option pinMenuCommand;
    EditField cardNumberField;
    EditField cvvField;
    EditField pinField;
    EditField pinConfirmField;
    EditField newPinField;
    EditField newPinConfirmField;
    ChoiceList expiryMonthSelector, expiryYearSelector;
    /**
     * True shows the current form; false, set after a payment attempt or a connection failure,
     * switches paint and onKey to the message screen.
     */
    boolean serverOk = true;
    /**
     * True once a card is stored or being replaced; it picks which Back option buildForm adds and
     * whether an error on configuring deletes the "pago" store.
     */
    boolean isEditing = false;
    String validationError;
    /**
     * The connection and its two streams are shared by postRequest and readResponse, and are
     * closed and reset to null in postRequest's finally block.
     */
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Taken once at construction; it supplies the first expiry year and the current year and month
     * for the expiry check.
     */
    Calendar calendar;
    private String serverBase = "http://java.travelpay.example";
    private String servletPath = "/servlet/TestServlet";
    /**
     * The starting value is the text paint shows as a failed connection to the payment server.
     */
    String statusMessage = "EXception";
    /**
     * When non-null, the payment thread first sends these parameters plus the formatted address to
     * midlet.passengerUrl before posting the payment.
     */
    String queryParams = null;
    /**
     * One of the three STATE_ constants below; it selects the form for painting, keys and result
     * messages.
     */
    int state = STATE_NEW_CARD;
    final static int STATE_NEW_CARD = 1;
    final static int STATE_SHOW_RESULT = 2;
    final static int STATE_CHANGE_PIN = 3;
    EditField pincodeField;
    InputBox buildingField, roadField, cityField;
    ChoiceList stateSelector;
    /**
     * Matches the bank names in buildForm one for one (14 entries), so bankSelector.selectedIndex
     * picks the code.
     */
    String[] bankCodes = {"ABN","AMEX", "AMEXICICI", "CITI", "HDFC", "HSBC", "ICICI", "IDBI", "KOTAK", "MANHATTAN", "PNB", "SBI", "SC", "OTHER"};
    /**
     * Matches the four card type labels in buildForm by index, so cardTypeSelector.selectedIndex
     * picks the code.
     */
    String[] cardCodes = {"VI","MC", "AX", "DC"};
    /**
     * The literal entries only fix the length at 14; the constructor replaces each one with the
     * current year plus its index.
     */
    String[] expiryYears = {"2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017", "2018", "2019","2020"};


    /**
     * The expiry selectors and calendar are created before load is called, because buildForm adds
     * the selectors to the new-card form and the years must already be filled in.
     */
    public CardPaymentForm(GameCanvas midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        expiryMonthSelector = new ChoiceList("Month", months, 0);
        expiryYearSelector = new ChoiceList("Year", expiryYears, 0);
        expiryMonthSelector.header = "Expiry Date";
        expiryMonthSelector.keysEnabled = false;
        expiryYearSelector.keysEnabled = false;
        calendar = Calendar.getInstance();
        // the years a card can still expire in, from this one on
        for (int i = 0; i < expiryYears.length; i++) {
            expiryYears[i] = "" + (calendar.get(Calendar.YEAR) + i);
        }
        // Picks and builds the first form; buildForm needs midlet.passengerForm to exist, since it
        // adds that form's state selector.
        load();
    }

    /**
     * The stored-card form once a card, its key and the user record are stored, else the new-card
     * form; then the address from the user record.
     */
    public final void load() {
        // The stored-card form is shown only when all three stores exist; if any one is missing,
        // the user gets the new-card form.
        if (!RecordStoreHelper.exists("pago") || !RecordStoreHelper.exists("ExternalData") || !RecordStoreHelper.exists("TomoYatraUser")) {
            buildForm();
            isEditing = false;
        } else {
            buildEditForm();
            isEditing = true;
        }
        // fillAddressFields does nothing unless buildForm has created the address fields.
        if (midlet.storedUser != null) {
            fillAddressFields();
        }
    }

    /**
     * Builds the new-card form in display order and puts the saved address into its address
     * fields; it leaves the state at STATE_NEW_CARD.
     */
    private void buildForm() {
        state = STATE_NEW_CARD;
        cardForm = new OptionMenu();

        String[] banks = new String[]{"ABN AMRO", "American Express", "AMEX/ICICI",
            "CitiBank", "HDFC", "HSBC", "ICICI", "IDBI",
            "Kotak", "Manhattan", "PNB", "SBI",
            "Standard Chartered", "Others"};
        String[] cardTypes = {"VISA", "Master Card", "American Express", "Diners Club"};

        // Unlike the bank and expiry lists, the card type is a choice group drawn ten pixels
        // narrower than the screen.
        cardTypeSelector = new ChoiceGroup("Card Type", cardTypes, Theme2.screenWidth-10);
        cardHolderField = new InputBox(midlet, display, 20, "Card Holder Name", "");
       
        bankSelector = new ChoiceList("Select Bank", banks, 0);
        bankSelector.keysEnabled = false;


        cardForm.addItem(cardTypeSelector, OptionMenu.TYPE_CHOICE_GROUP);
        cardForm.addItem(bankSelector, OptionMenu.TYPE_CHOICE_LIST);
        cardForm.addItem(cardHolderField, OptionMenu.TYPE_INPUT_BOX);
        pincodeField = new EditField(midlet, "Pincode", "", Theme2.screenWidth, 6, true);
        pincodeField.setLabelHidden(true);
        buildingField = new InputBox(midlet, display, 30, "Building Name and Number", "");
        roadField = new InputBox(midlet, display, 30, "Road", "");
        cityField = new InputBox(midlet, display, 30, "City", "");
        // The same selector object as the passenger form's, so a state picked in either form shows
        // in both.
        stateSelector = midlet.passengerForm.stateChoice;
        cardNumberField = new EditField(midlet, "Card number/account number", "", Theme2.screenWidth, 16, true);
        pinField = new EditField(midlet, "Put your PIN", "", Theme2.screenWidth, 4, true);
        pinConfirmField = new EditField(midlet, "Reconfirm your PIN", "", Theme2.screenWidth, 4, true);
        cvvField = new EditField(midlet, "CVV Number", "", Theme2.screenWidth, 4, true);
        cardNumberField.setLabelHidden(true);
        cvvField.setMasked(true);
        pinField.setMasked(true);
        pinConfirmField.setMasked(true);
        cardForm.addItem(cardNumberField, OptionMenu.TYPE_EDIT_FIELD);
        cardForm.addItem(cvvField, OptionMenu.TYPE_EDIT_FIELD);
        cardForm.addItem(pinField, OptionMenu.TYPE_EDIT_FIELD);
        cardForm.addItem(pinConfirmField, OptionMenu.TYPE_EDIT_FIELD);
        cardForm.addItem(expiryMonthSelector, OptionMenu.TYPE_CHOICE_LIST);
        cardForm.addItem(expiryYearSelector, OptionMenu.TYPE_CHOICE_LIST);
        cardForm.addItem(buildingField, OptionMenu.TYPE_INPUT_BOX);
        cardForm.addItem(roadField, OptionMenu.TYPE_INPUT_BOX);
        cardForm.addItem(cityField, OptionMenu.TYPE_INPUT_BOX);
        cardForm.addItem(stateSelector, OptionMenu.TYPE_CHOICE_LIST);
        cardForm.addItem(pincodeField, OptionMenu.TYPE_EDIT_FIELD);
        
        // storedUser[7] holds building*road*city*state*pincode; the state part is skipped because
        // the shared selector carries it. For example, "12 Park*MG Road*Pune*MH*411001" gives
        // building "12 Park", road "MG Road", city "Pune" and pincode "411001". If a '*' is
        // missing, indexOf returns -1, substring throws, and the empty catch leaves the remaining
        // fields blank.
        if (midlet.storedUser != null) {
            try {
                String address = midlet.storedUser[7];
                int next, startIndex = 0;
                next = address.indexOf("*");
                buildingField.setString(address.substring(startIndex, next));
                startIndex = next + 1;
                next = address.indexOf("*", startIndex);
                roadField.setString(address.substring(startIndex, next));
                startIndex = next + 1;
                next = address.indexOf("*", startIndex);
                cityField.setString(address.substring(startIndex, next));
                startIndex = next + 1;
                next = address.indexOf("*", startIndex);
                startIndex = next + 1;
                pincodeField.setValue(address.substring(startIndex));

            } catch (Exception e) {
            }
        }

        configureCommand = new Option("Configure", 1);

        // The stored-card Back rebuilds the stored-card form, while the first-setup Back leaves
        // this screen through slideToScreen(7). When load calls this, isEditing is still false.
        if (isEditing) {
            editBackCommand = new Option("Back", 2);
            cardForm.addOption(editBackCommand);
        } else {
            backCommand = new Option("Back", 2);
            cardForm.addOption(backCommand);
        }

        cardForm.addOption(configureCommand);
        cardForm.setListener(this);
    }

    /**
     * Shows the stored card from "ExternalData", whose records saveCard writes in the order
     * holder, card type, last four digits, expiry. The panel shows only the first three, under the
     * three labels.
     */
    private void buildEditForm() {
        state = STATE_SHOW_RESULT;
        String pinLabel = "Enter PIN";
        resultForm = new OptionMenu();
        System.out.println("Here in credit Edit");
        String[] labels = {"Card Holder Name :", "Card Type :", "Card Number :"};
        RecordStoreHelper rsEdit = new RecordStoreHelper("ExternalData");
        rsEdit.openStore(false);
        String[] detailList = rsEdit.readAll();
        rsEdit.closeStore();

        // Twelve X characters in front of the stored last four digits make the card number look
        // full length without keeping it.
        detailList[2] = "XXXXXXXXXXXX" + detailList[2];
        cardTypeCode = detailList[3];
        DetailPanel panel = new DetailPanel("Payment", labels, detailList);
        // A new PIN field replaces the new-card form's pinField, which is why returning from the
        // PIN-change form rebuilds this form.
        pinField = new EditField(midlet, pinLabel, "", Theme2.screenWidth, 4, true);
        pinField.setMasked(true);
        resultForm.addItem(panel, OptionMenu.TYPE_DISPLAY);
        resultForm.addItem(pinField, OptionMenu.TYPE_EDIT_FIELD);
        backCommand = new Option("Back", 2);
        newCardCommand = new Option("New Card", 1);
        payCommand = new Option("Pay", 1);
        pinMenuCommand = new Option("Change PIN", 1);
        resultForm.addOption(payCommand);
        resultForm.addOption(backCommand);
        resultForm.addOption(newCardCommand);
        resultForm.addOption(pinMenuCommand);
        // Item index 1 is the PIN field added second, so the form opens focused on it.
        resultForm.selected = 1;
        resultForm.setListener(this);
    }

    /**
     * The new PIN twice; empty card fields leave the stored card as it is.
     */
    private void buildPinChangeForm() {
        pinChangeForm = new OptionMenu();
        newPinField = new EditField(midlet, "New PIN", "", Theme2.screenWidth, 4, true);
        newPinConfirmField = new EditField(midlet, "Reconfirm new PIN", "", Theme2.screenWidth, 4, true);
        newPinField.setMasked(true);
        newPinConfirmField.setMasked(true);
        pinChangeForm.addItem(newPinField, OptionMenu.TYPE_EDIT_FIELD);
        pinChangeForm.addItem(newPinConfirmField, OptionMenu.TYPE_EDIT_FIELD);
        changePinCommand = new Option("Change", 1);
        // Reuses the stored-card Back option if buildForm already made it, so the identity check
        // in onOptionSelected matches either way.
        if (editBackCommand == null) {
            editBackCommand = new Option("Back", 2);
        }
        pinChangeForm.addOption(changePinCommand);
        pinChangeForm.addOption(editBackCommand);
        pinChangeForm.setListener(this);
    }

    /**
     * Paints the form of the current state, or, once serverOk is false, a full-screen message
     * chosen from the prefix of statusMessage.
     */
    public final void paint(Graphics g) {
        g.setFont(Theme2.smallFont);
        if (serverOk) {
            if (state == STATE_NEW_CARD) {
                cardForm.paint(g);
            } else if (state == STATE_SHOW_RESULT) {
                resultForm.paint(g);
            } else if (state == STATE_CHANGE_PIN) {
                pinChangeForm.paint(g);
            }
        } else {
            g.drawImage(Theme.topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.fillRect(0, Theme.topBarHeight + 1, Theme2.screenWidth, Theme2.screenHeight - (Theme.topBarHeight + Theme.bottomBarHeight + 1));
            g.drawImage(Theme.bottomBar, 0, Theme2.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0x000078);
            // A prefix of "INVALID USER PIN" swaps the server text for a fixed warning about PIN
            // blocking.
            if (statusMessage.startsWith("INVALID USER PIN")) {
                 drawWrapped(g, "Invalid PIN ,Please input correct PIN(Warning : Three times invalid pin will block your PIN)", Theme.topBarHeight + 4);              
            } else if (statusMessage.equals("EXception")) {
                drawWrapped(g, "Sorry ,problem connecting to Payment server, please try again later", Theme.topBarHeight + 4);
            } else if (statusMessage.startsWith("OK")) {
                // "OK" is cut off before display, so a reply of "OKBooked" shows as "Booked".
                drawWrapped(g, "" + statusMessage.substring(2), Theme.topBarHeight + 4);
            } else if (statusMessage.toLowerCase().startsWith("thank")) {
                // The layout is built on the first paint after needsLayout is set, resetting every
                // scroll value and starting wrappedLines with four slots.
                if (needsLayout) {
                    lines = null;
                    wrappedLines = new String[4];
                    scrollOffset = 0;
                    visibleLineCount = 0;
                    lineCount = 0;
                    lastVisibleLine = 0;
                    splitLines(statusMessage);
                    layoutLines(g);
                    needsLayout = false;
                }
                drawLines(g, Theme.topBarHeight + 4);
            } else {
                drawWrapped(g, "" + statusMessage, Theme.topBarHeight + 4);
            }
            // The labels match onKey: the left soft key (-6) finishes and the right one (-7) goes
            // back to the stored-card form.
            g.setColor(0xffffff);
            g.drawString("Finish", 5, Theme2.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Back", Theme2.screenWidth - 2, Theme2.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Splits storedUser[7] the same way buildForm does, but with no catch, so an address missing a
     * '*' throws here; only building, road, city and pincode are set.
     */
    public final void fillAddressFields() {
        int startIndex = 0, next;
        String address = midlet.storedUser[7];
        if(buildingField != null) {
            next = address.indexOf('*', startIndex);
            buildingField.setString(address.substring(startIndex, next));
            startIndex = next + 1;
            next = address.indexOf('*', startIndex);
            roadField.setString(address.substring(startIndex, next));
            startIndex = next + 1;
            next = address.indexOf('*', startIndex);
            cityField.setString(address.substring(startIndex, next));
            startIndex = next + 1;
            next = address.indexOf('*', startIndex);
            startIndex = next + 1;
            pincodeField.setValue(address.substring(startIndex));
        }
    }

    /**
     * Stores the card summary that buildEditForm reads back, and only when the new-card form was
     * in use; from the other states it just sets isEditing.
     */
    private void saveCard() {
        isEditing = true;
        RecordStoreHelper rs;
        if (state == STATE_NEW_CARD) {
            // Deleting "ExternalData" first replaces the old card's four records instead of adding
            // four more after them.
            if (RecordStoreHelper.exists("pago")) {
                try {
                    RecordStore.deleteRecordStore("ExternalData");
                } catch (Exception e) {
                }
            }
            rs = new RecordStoreHelper("ExternalData");
            rs.openStore(true);
            rs.writeRecord(cardHolderField.getString());
            rs.writeRecord(cardTypeSelector.getSelectedItem());
            // Keeps only the last four digits, counted from the length of values[0]:
            // "4111111111111111" stores "1111".
            rs.writeRecord(cardNumberField.getOriginalValue().substring(cardNumberField.values[0].length() - 4, cardNumberField.values[0].length()));
            String date = "", dateString = null;
            int i;
            // The month index is zero-based, so adding 1 and padding gives "03" for March; with
            // year "2027", substring(2,4) adds "27", which makes "0327".
            if ((i = expiryMonthSelector.selectedIndex + 1) < 10) {
                date = date + "0";
            }
            date = date + i;
            System.out.println("datt1 = "+ expiryYears[expiryYearSelector.selectedIndex]);
            System.out.println("datt2 = "+ expiryYears[expiryYearSelector.selectedIndex].substring(2,4));
            dateString = expiryYears[expiryYearSelector.selectedIndex].substring(2,4);
            date = date + dateString;
            System.out.println("datt3 = "+ date);
            rs.writeRecord(date);
            rs.closeStore();
        }

    }

    /**
     * POSTs the bytes as application/octet-stream, decrypts the reply through
     * SecureRecordStore.loadDecrypted and returns it as text. The reply is "" when readResponse
     * gives null, and any exception sets serverOk to false and returns the connection-failure text
     * paint looks for.
     */
    private String postRequest(byte[] data, String url) {
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            outputStream = connection.openOutputStream();
            outputStream.write(data);
            inputStream = connection.openInputStream();

            ByteArrayInputStream bis = readResponse();
            int count = 0;
            int read;
            // The buffer is sized from available() on the in-memory stream, which holds the whole
            // reply, so the byte loop fits within it.
            byte[] temp = new byte[bis == null ? 0 : bis.available()];
            if (bis != null) {
                while ((read = bis.read()) > -1) {
                    temp[count] = (byte) read;
                    count++;
                }
                System.out.println("got data out size " + count);
                byte[] temp2 = new byte[count];
                System.arraycopy(temp, 0, temp2, 0, count);
                System.out.println("original data  " + new String(temp2));
                SecureRecordStore deCrypter = new SecureRecordStore(temp2);
                System.out.println("After deecrypt ");
                byte[] dec = deCrypter.loadDecrypted();
                System.out.println("After deecrypt data  " + new String(dec));
                return new String(dec);
            } else {
                return "";
            }

        } catch (Exception e) {
            serverOk = false;
            System.out.println("Exception: doo" + e);
            return "EXception";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }

                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception e) {
                serverOk = false;
                System.out.println("Exception:finally " + e);
                return "EXception";
            }
        }
    }

    /**
     * Reads exactly Content-Length bytes from the open input stream. It returns null when the
     * length is not given (-1), when the stream ends early, or when reading fails, and the last
     * case also sets serverOk to false.
     */
    private ByteArrayInputStream readResponse() {
        int length = (int) connection.getLength();
        if (length == -1) {
            return null;
        }
        int toRead = length;
        byte[] data = new byte[length];
        try {
            int bytesRead = 0;
            int offset = 0;
            // Once offset reaches the length, the next read asks for zero bytes and the second
            // test ends the loop.
            while (((bytesRead = inputStream.read(data, offset, toRead - offset)) != -1) && (offset < toRead)) {
                offset += bytesRead;
            }
            if (offset < toRead) {
                return null;
            } else {
                return new ByteArrayInputStream(data);
            }
        } catch (Exception e) {
            serverOk = false;
            return null;
        }
    }

    /**
     * Shows the progress screen, encrypts "1000&sid=<session id>&<PIN>" (session "ab12" with PIN
     * "1234" gives "1000&sid=ab12&1234"), and puts one byte of value 1 in front of the payload.
     * The network work runs on a new thread so the UI thread is not blocked.
     */
    private void startPayment() {
        try {
            midlet.progressScreen = new ProgressScreen(midlet);
            midlet.progressScreen.stage = 8;
            midlet.screen = 9;
            midlet.repaint();

            String password = "1000&sid=" + midlet.downloader.sessionId + "&" + pinField.values[0];
            System.out.println("credit card payment ............... ");
            SecureRecordStore encrypter = new SecureRecordStore(password.getBytes());
            System.out.println("data here  Payment... ");
            byte[] dataFinal = encrypter.buildPayload();
            System.out.println("data here  Payment...123 " + dataFinal);
            // data is final so the anonymous thread below can read it.
            final byte[] data = new byte[dataFinal.length + 1];
            System.arraycopy(dataFinal, 0, data, 1, dataFinal.length);
            data[0] = 1;

            Thread t = new Thread() {

                public final void run() {
                    try {

                        HttpFetcher myFetcher = null;
                        // The fetcher is created on demand from the midlet's connection and stream
                        // and then shared through midlet.downloader.
                        if (midlet.downloader == null) {
                            midlet.downloader = new HttpFetcher(midlet.connection, midlet.inputStream);
                        }
                        myFetcher = midlet.downloader;
                        // Reorders building*road*city*state*pincode into building
                        // road*city*pincode*state*IND followed by three user fields: "12 Park*MG
                        // Road*Pune*MH*411001" begins "12 Park MG Road*Pune*411001*MH*IND*".
                        int startIndex = 0, next;
                        String fullAddress, stateName;
                        String address = midlet.storedUser[7];
                        System.out.println("address formate  " + address);
                        next = address.indexOf('*', startIndex);
                        fullAddress = address.substring(startIndex, next);
                        startIndex = next + 1;
                        next = address.indexOf('*', startIndex);
                        fullAddress += " " + address.substring(startIndex, next);
                        startIndex = next + 1;
                        next = address.indexOf('*', startIndex);
                        fullAddress += "*" + address.substring(startIndex, next);
                        startIndex = next + 1;
                        next = address.indexOf('*', startIndex);
                        stateName = address.substring(startIndex, next);
                        System.out.println("address formate  " + stateName);
                        startIndex = next + 1;
                        fullAddress += "*" + address.substring(startIndex);
                        fullAddress += "*" + stateName + "*" + "IND" + "*" + midlet.storedUser[3] + "*-" + midlet.storedUser[6] + "*" + midlet.storedUser[5];
                        if (queryParams != null) {
                            myFetcher.fetch(midlet.passengerUrl + "?" + queryParams + "&add=" + urlEncode(fullAddress), true);

                            // The progress amount is set to 48 for one repaint and then back to 1.
                            midlet.progressScreen.amount = 12 * 4;
                            midlet.repaint();
                            midlet.progressScreen.amount = 1;
                        }

                        statusMessage = postRequest(data, getServerBase() + getServletPath());
                        midlet.progressScreen.amount = 12 * 4;
                        midlet.repaint();
                        midlet.progressScreen.amount = 1;
                        // After an "OK" or "ERROR. TRY AGAIN" reply, statusMessage is replaced by
                        // the text of the booking page fetched with the session id.
                        if (statusMessage.startsWith("OK") || statusMessage.startsWith("ERROR. TRY AGAIN")) {
                            if (midlet.downloader == null) {
                                midlet.downloader = new HttpFetcher(midlet.connection, midlet.inputStream);
                            }
                            myFetcher = midlet.downloader;
                            statusMessage = myFetcher.fetch("http://www.travelpay.example/booking/bookingpnr.aspx?sid=" + midlet.downloader.sessionId, true);
                            midlet.progressScreen.amount = 12 * 4;
                            midlet.repaint();

                        }
                    } catch (Exception e) {
                        statusMessage = "EXception";
                    }
                    // The message screen is shown whether the steps above succeeded or not, and
                    // the progress screen is stopped and dropped.
                    serverOk = false;
                    midlet.screen = 4;
                    midlet.progressScreen.stop();
                    midlet.progressScreen = null;
                    midlet.repaint();
                }
            };

            System.out.println("data here  Payment... " + new String(data));
            t.start();

        } catch (Exception e) {
            System.out.println("dddrr");
            midlet.screen = 4;
            midlet.progressScreen.stop();
            midlet.progressScreen = null;
            midlet.repaint();
            serverOk = false;
            statusMessage = "Problem with payment security";
            midlet.repaint();
        }
    }

    /**
     * Text for a URL query: letters, digits and "-_.*" stay, a space becomes '+' and every other
     * byte of the UTF-8 form becomes %XX.
     */
    private static String urlEncode(String s) {
        StringBuffer sb = new StringBuffer();
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (Exception e) {
            b = s.getBytes();
        }
        for (int i = 0; i < b.length; i++) {
            // The mask turns Java's signed byte into 0 to 255, so c >> 4 and c & 15 each pick one
            // hex digit: "A b/" becomes "A+b%2F".
            int c = b[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0) {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /**
     * Word-wraps s from y down, breaking at spaces once a line would reach screenWidth - 6, and
     * returns the y below the last line. A word wider than the screen still gets a line of its
     * own.
     */
    private static int drawWrapped(Graphics g, String s, int y) {
        Font f = Theme.smallBoldFont;
        int wsWidth, lineWidth;
        String line = "";
        String chunk = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                chunk = chunk + s.charAt(i);
            } else {
                wsWidth = f.stringWidth(line);
                lineWidth = wsWidth + f.stringWidth(chunk) + 2;
                if (lineWidth < Theme2.screenWidth - 6) {
                    // The line begins with a leading space, because the first word is added to the
                    // empty string after a space.
                    line = line + " " + chunk;
                } else {
                    g.drawString(line, 7, y, Graphics.TOP | Graphics.LEFT);
                    y += Theme2.smallFontHeight + 2;
                    line = chunk;
                }
                chunk = "";
            }
        }
        // The last word has no space after it, so it is placed after the loop with the same width
        // test.
        if (f.stringWidth(line) + f.stringWidth(chunk) + 2 < Theme2.screenWidth - 6) {
            line = line + " " + chunk;//Last Line
        } else {
            g.drawString(line, 5, y, Graphics.TOP | Graphics.LEFT);
            y += Theme2.smallFontHeight + 2;
            line = chunk;//Last Line
        }
        g.drawString(line, 5, y, Graphics.TOP | Graphics.LEFT);
        y += Theme2.smallFontHeight + 2;
        return y;
    }

    /**
     * Matches the chosen option by identity against the option fields; options of forms that have
     * not been built stay null and match nothing.
     */
    public final void onOptionSelected(Option command) {
        if (command == backCommand) {
            midlet.slideToScreen(7, false);
        } else if (command == configureCommand) {
            validationError = null;
            // The checks run in order, and only the first failure is reported. A card number must
            // have 15 digits for American Express, 14 for Diners Club and 16 otherwise, and the
            // CVV must have 4 digits for American Express and 3 otherwise.
            if (cardHolderField.size() == 0 || cardNumberField.values[0].length() == 0 || cvvField.values[0].length() == 0
                    || pinField.values[0].length() == 0 || pinConfirmField.values[0].length() == 0) {
                validationError = "required fields are empty";
            } else if (cardTypeSelector.getSelectedItem().equals("American Express") && cardNumberField.values[0].length() != 15) {
                validationError = "Please enter a 15 digit valid card number";
            } else if (!cardTypeSelector.getSelectedItem().equals("American Express") && !cardTypeSelector.getSelectedItem().equals("Diners Club") && cardNumberField.values[0].length() != 16) {
                validationError = "Please enter a 16 digit valid card number";
            } else if (cardTypeSelector.getSelectedItem().equals("Diners Club") && cardNumberField.values[0].length() != 14) {
                validationError = "Please enter a 14 digit valid card number";
            } else if (cardTypeSelector.getSelectedItem().equals("American Express") && cvvField.values[0].length() != 4) {
                validationError = "CVV Number must be of 4 digit";
            } else if (!cardTypeSelector.getSelectedItem().equals("American Express") && cvvField.values[0].length() != 3) {
                validationError = "CVV Number must be of 3 digit";
            } else if (pinField.values[0].length() < 4 || pinConfirmField.values[0].length() < 4) {
                validationError = "Pin Number must be 4 digit";
            } else if (!pinField.values[0].equals(pinConfirmField.values[0])) {
                validationError = "PIN Number doesn't match";
            } else if (buildingField.getString().equals("")) {
                validationError = "Please fill in address details";
            } else if (cityField.getString().equals("")) {
                validationError = "Please fill in city";
            } else if (pincodeField.getOriginalValue().equals("") || pincodeField.getOriginalValue() == null || pincodeField.getOriginalValue().length() < 6) {
                validationError = "Please fill in valid pincode number of 6 digits ";
            } else if (Integer.parseInt(expiryYearSelector.getSelectedItem()) < calendar.get(Calendar.YEAR)) {
                validationError = "Expiry Date is invalid";
            } else if (Integer.parseInt(expiryYearSelector.getSelectedItem()) == calendar.get(Calendar.YEAR) && expiryMonthSelector.selectedIndex < calendar.get(Calendar.MONTH)) {
                validationError = "Expiry Date is invalid";
            }

            if (validationError != null) {
                Alert alt = new Alert("Error");
                alt.setString(validationError);
                alt.setTimeout(Alert.FOREVER);
                display.setCurrent(alt, midlet);
                return;
            }

            // The progress screen must be set before the request, because onMessage stops it and
            // sets it to null at the end.
            ResultLogger rLog = new ResultLogger(display, midlet);
            midlet.progressScreen = new ProgressScreen(midlet);
            midlet.progressScreen.stage = 4;
            midlet.screen = 9;
            String date = "", dateString = null;
            int i;
            // Builds the same MMYY string that saveCard stores.
            if ((i = expiryMonthSelector.selectedIndex + 1) < 10) {
                date = date + "0";
            }
            date = date + i;
            System.out.println("datt1 = "+ expiryYears[expiryYearSelector.selectedIndex]);
            System.out.println("datt2 = "+ expiryYears[expiryYearSelector.selectedIndex].substring(2,4));
            dateString = expiryYears[expiryYearSelector.selectedIndex].substring(2,4);
            date = date + dateString;
            System.out.println("datt3 = "+ date);
            SecureSession newSession = new SecureSession();
            int startIndex = 0, next;
            String address, fullAddress, stateName;
            // The same address reordering as in the payment thread, sent with the holder name as
            // holder*address.
            address = midlet.storedUser[7];
            next = address.indexOf('*', startIndex);
            fullAddress = address.substring(startIndex, next);
            startIndex = next + 1;
            next = address.indexOf('*', startIndex);
            fullAddress += " " + address.substring(startIndex, next);
            startIndex = next + 1;
            next = address.indexOf('*', startIndex);
            fullAddress += "*" + address.substring(startIndex, next);
            startIndex = next + 1;
            next = address.indexOf('*', startIndex);
            stateName = address.substring(startIndex, next);
            startIndex = next + 1;
            fullAddress += "*" + address.substring(startIndex);
            fullAddress += "*" + stateName + "*" + "IND" + "*" + midlet.storedUser[3] + "*-" + midlet.storedUser[6] + "*" + midlet.storedUser[5];

            // With no stored secure record, this is the first configuration and a new session is
            // started; otherwise PaymentSender replaces the card data. A false return logs a
            // message instead.
            if (!newSession.hasStoredRecord()) {
                SecureSession s = new SecureSession("java.travelpay.example", "/servlet/", midlet.storedUser[5], pinField.values[0], cardHolderField.getString() + "*" + fullAddress, cardCodes[cardTypeSelector.selectedIndex] + "*" + bankCodes[bankSelector.selectedIndex], cardNumberField.values[0], date, cvvField.values[0], "", rLog);
                boolean b = s.startSession();
                if (!b) {
                    rLog.logResult("Already configured");
                }
            } else {
                PaymentSender ps1 = new PaymentSender("java.travelpay.example", "/servlet/", midlet.storedUser[5], pinField.values[0], cardHolderField.getString() + "*" + fullAddress, cardCodes[cardTypeSelector.selectedIndex] + "*" + bankCodes[bankSelector.selectedIndex], cardNumberField.values[0], date, cvvField.values[0], "", rLog);

                boolean b = ps1.execute();
                if (!b) {
                    rLog.logResult("Error modifying data");
                }
            }

        } else if (command == payCommand) {
            // Exactly four characters are needed; fewer or more stop here with an alert.
            if (pinField.values[0].length() != 4) {
                Alert alt1 = new Alert("Info");
                alt1.setString("Please put 4 digit PIN");
                alt1.setTimeout(Alert.FOREVER);
                display.setCurrent(alt1, midlet);
                return;
            }
            startPayment();
        } else if (command == newCardCommand) {
            // A new-card form left from an earlier visit is reused; onMessage sets cardForm to
            // null after a success, so the next New Card gets a fresh form.
            if (cardForm == null) {
                buildForm();
            }
            state = STATE_NEW_CARD;

        } else if (command == pinMenuCommand) {
            buildPinChangeForm();
            state = STATE_CHANGE_PIN;
        } else if (command == ignoreCommand) {
            return;
        } else if (command == changePinCommand) {
            Alert alt;
            int errorMask = -1;
            String errorMessage = null;
            // Both new PIN entries need exactly four characters and must match, and the length
            // check comes first.
            if (newPinField.values[0].length() != 4 || newPinConfirmField.values[0].length() != 4) {
                errorMask = 1;
                errorMessage = "Pin Number must be 4 digit";
            } else if (!newPinField.values[0].equals(newPinConfirmField.values[0])) {
                errorMask = 2;
                errorMessage = "Pin Number does't matche";
            }
            if (errorMask >= 0) {
                alt = new Alert("Info");
                alt.setString(errorMessage);
                alt.setTimeout(Alert.FOREVER);
                display.setCurrent(alt, midlet);
                return;
            }
            System.out.println("changing pin ... .. . .. . .  ");
            ResultLogger rLog = new ResultLogger(display, midlet);
            midlet.progressScreen = new ProgressScreen(midlet);
            midlet.progressScreen.stage = 4;
            midlet.screen = 9;
            SecureSession st = new SecureSession();
            // Only the new PIN and the stored expiry code are sent; the holder, card and CVV
            // arguments are left empty.
            if (st.hasStoredRecord()) {
                System.out.println("Now is trying to communicate with server ");
                PaymentSender ps1 = new PaymentSender("java.travelpay.example", "/servlet/", midlet.storedUser[5], newPinField.values[0], "", "", "", cardTypeCode, "", "", rLog);
                boolean b = ps1.execute();
                if (!b) {
                    rLog.logResult("Error in PIn modification data");
                }

            }
        } else if (command == editBackCommand) {
            // the new-card form took over pinField, so the stored-card form is built anew
            buildEditForm();
        }
    }

    /**
     * Handles a result text in three ways: an "Error" prefix, one of the two success prompts, or
     * anything else shown as is. Every branch ends by returning to screen 4 and stopping the
     * progress screen, so a progress screen must already exist.
     */
    public final void onMessage(String msg) {
        System.out.println("Current is  .. . . .. .  " + state);
        if (msg.startsWith("Error")) {
            /*Data should be trashed*/
            if (state == STATE_NEW_CARD && !isEditing) {
                if (RecordStoreHelper.exists("pago")) {
                    System.out.println("Now deleting pago ... .. . .. . .. ... . .. . . . . . .. . . .. . . . . . ");
                    try {
                        RecordStore.deleteRecordStore("pago");
                    } catch (Exception e) {
                    }
                }
            }
            Alert alt = new Alert("Info");
            alt.setString(msg);
            alt.setTimeout(Alert.FOREVER);
            display.setCurrent(alt, midlet);

        } else if (msg.startsWith(UiText.promptMessages[13]) || msg.startsWith(UiText.promptMessages[14])) {
            //Need to save card at local
            String successMessage = "";
            // The message is picked before saveCard runs, since saveCard sets isEditing to true.
            if (state == STATE_NEW_CARD && !isEditing) {
                successMessage = "Configuration successfully Done";
            } else if (state == STATE_NEW_CARD) {
                successMessage = "New Card successfully Done";
            } else if (state == STATE_SHOW_RESULT) {
                successMessage = "Card modification successfully Done";
            } else if (state == STATE_CHANGE_PIN) {// Changing pin
                successMessage = "Pin number successfully updated";
            }
            Alert alt = new Alert("Info");
            alt.setString(successMessage);
            alt.setTimeout(Alert.FOREVER);
            display.setCurrent(alt, midlet);
            saveCard();
            cardForm = null;
            // The stored-card form is rebuilt after a new card so that it shows the records
            // saveCard has just written.
            if (resultForm == null || (state == STATE_NEW_CARD)) {
                buildEditForm();
            }
            state = STATE_SHOW_RESULT;
        } else {
            Alert alt = new Alert("Info");
            alt.setString(msg);
            alt.setTimeout(Alert.FOREVER);
            display.setCurrent(alt, midlet);
            midlet.repaint();
        }
        midlet.screen = 4;
        midlet.progressScreen.stop();
        midlet.progressScreen = null;
        midlet.repaint();
    }

    /**
     * Form keys go to the form of the current state. On the message screen, the left soft key (-6)
     * clears the PIN and slides to screen 2, and the right one (-7) rebuilds the stored-card form.
     * The scroll handling below runs in either mode.
     */
    public final void onKey(int key) {
        if (serverOk) {
            if (state == STATE_NEW_CARD) {
                cardForm.handleKey(key);
            } else if (state == STATE_SHOW_RESULT) {
                resultForm.handleKey(key);
            } else if (state == STATE_CHANGE_PIN) {
                pinChangeForm.handleKey(key);
            }
        } else if (key == -6) {
            midlet.slideToScreen(2, true);
            serverOk = true;
            pinField.values[0] = "";
            pinField.blur();
            needsLayout = true;
        } else if (key == -7) {
            buildEditForm();
            serverOk = true;
            pinField.values[0] = "";
            needsLayout = true;
        }
        // -1 and -2 are the up and down key codes
        if (key == -1) {
            if (scrollOffset > 0) {
                scrollOffset--;
                lastVisibleLine = scrollOffset + visibleLineCount;
                return;
            }
        } else if (key == -2) {
            // With lineCount 10 and visibleLineCount 6, the offset moves down only while it is 3
            // or less, stopping at 4 with lastVisibleLine 10.
            if (scrollOffset + visibleLineCount + 1 <= lineCount) {
                scrollOffset++;
                lastVisibleLine = scrollOffset + visibleLineCount;
                return;
            }
        }
    }

    /**
     * Wraps the message in '>' and '<' so that each '<' ends one segment: "Thank you<>PNR X1"
     * becomes ">Thank you<>PNR X1<", which gives "Thank you" and "PNR X1". It also builds the two
     * scroll arrows.
     */
    private void splitLines(String s) {
        scrollUpIcon = createArrowIcon(8, 6, 6, 4, 0x000000, 0x02AFC8);
        scrollDownIcon = createArrowIcon(8, 6, 6, 3, 0x000000, 0x02AFC8);
        String all = ">" + s + "<";
        int start = 0, end = 0;
        int count = 0;
        for (int y = 0; y < all.length(); y++) {
            if (all.charAt(y) == '<') {
                count++;
            }
        }
        if (count > 0) {
            lines = new String[count];
            for (int x = 0; x < count; x++) {
                start = all.indexOf(">", end) + 1;
                end = all.indexOf("<", start);
                lines[x] = all.substring(start, end);
            }
        }
    }

    /**
     * Wraps each segment greedily to screenWidth - 6 and forces a line break at the end of every
     * segment, growing wrappedLines one slot at a time. It then sets lineCount and finds how many
     * lines fit between the bars.
     */
    private void layoutLines(Graphics g) {
        try {
            int x = 0;
            Font f = Theme2.smallFont;
            g.setFont(f);
            String line = "";
            String chunk = "";
            int wsWidth, lineWidth;
            String nextText = null;
            for (int i = 0; i < lines.length; i++) {
                nextText = lines[i];
                for (int j = 0; j < nextText.length(); j++) {
                    if (nextText.charAt(j) != ' ') {
                        chunk = chunk + nextText.charAt(j);
                    } else {
                        wsWidth = f.stringWidth(line);
                        lineWidth = wsWidth + f.stringWidth(chunk) + 2;
                        if (lineWidth < Theme2.screenWidth - 6) {
                            line = line + " " + chunk;
                        } else {
                            // The array grows by one slot whenever the next index is past its end,
                            // so any number of lines fits.
                            if (x > wrappedLines.length - 1) {
                                String[] oldCopy = wrappedLines;
                                wrappedLines = new String[wrappedLines.length + 1];
                                System.arraycopy(oldCopy, 0, wrappedLines, 0, oldCopy.length);
                            }

                            wrappedLines[x++] = line;
                            line = chunk;
                        }

                        chunk = "";

                    }
                }
                if (f.stringWidth(line) + f.stringWidth(chunk) + 2 < Theme2.screenWidth - 6) {
                    line = line + " " + chunk;
                } else {
                    if (x > wrappedLines.length - 1) {
                        String[] oldCopy = wrappedLines;
                        wrappedLines = new String[wrappedLines.length + 1];
                        System.arraycopy(oldCopy, 0, wrappedLines, 0, oldCopy.length);
                    }
                    wrappedLines[x++] = line;
                    line = chunk;
                }
                //added at the linebreaks also

                if (x > wrappedLines.length - 1) {
                    String[] oldCopy = wrappedLines;
                    wrappedLines = new String[wrappedLines.length + 1];
                    System.arraycopy(oldCopy, 0, wrappedLines, 0, oldCopy.length);
                }
                wrappedLines[x++] = line;
                line = "";
                chunk = "";
                //added at the linebreaks also
            }

            lineCount = x;
            // Each line takes the small font height plus 2 pixels of the area between the bars.
            visibleLineCount = (Theme2.screenHeight - (Theme.topBarHeight + Theme.bottomBarHeight + 1)) / (Theme2.smallFontHeight + 2);
            if (lineCount > visibleLineCount) {
                lastVisibleLine = scrollOffset + visibleLineCount;
            } else {
                lastVisibleLine = lineCount;
            }
        } catch (Exception e) {
            System.out.println("Exception in myLines function = " + e);
        }
    }

    /**
     * Draws wrappedLines from scrollOffset up to lastVisibleLine, adding an up arrow when lines
     * are hidden above and a down arrow when lines are hidden below; it returns the y after the
     * last line.
     */
    private int drawLines(Graphics g, int y) {
        Font f = Theme2.smallFont;
        g.setFont(f);
        for (int i = scrollOffset; i < lastVisibleLine; i++) {
            g.drawString(wrappedLines[i], 3, y, Graphics.TOP | Graphics.LEFT);
            y += Theme2.smallFontHeight + 2;

            if (scrollOffset != 0) {
                g.drawImage(scrollUpIcon, Theme2.screenWidth / 2, Theme2.screenHeight - Theme.bottomBarHeight + 9, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (lastVisibleLine < lineCount) {
                g.drawImage(scrollDownIcon, Theme2.screenWidth / 2, Theme2.screenHeight - Theme.bottomBarHeight + 16, Graphics.BOTTOM | Graphics.LEFT);
            }

        }
        return y;
    }

    // direction 3 draws a downward arrow, 4 an upward one
    private static Image createArrowIcon(int w, int h, int barWidth, int direction, int lineColor, int backColor) {
        Image im = Image.createImage(w, h);
        Graphics g = im.getGraphics();
        g.setColor(backColor);
        g.fillRect(0, 0, w, h);
        g.setColor(lineColor);
        switch (direction) {
            case 3:
                for (int i = 0; i < barWidth / 2; i++) {
                    g.drawLine(1, 1, w / 2, h - i);
                    g.drawLine(w, 0, w / 2, h - i);
                }
                break;
            case 4:
                for (int i = 0; i < barWidth / 2; i++) {
                    g.drawLine(0, h, w / 2, i);
                    g.drawLine(w, h, w / 2, i);
                }
                break;
        }

        return im;
    }

    String getServerBase() {
        return serverBase;

    }

    String getServletPath() {
        return servletPath;
    }
}
