/*
 * Collects passenger and contact details for a booking and hands them on as a query string.
 * setupPassengers builds an option-menu form with a title, first and last name for each passenger,
 * a birth date for children and infants, then contact and address fields, prefilled from
 * app.storedUser when present. While screenState is 1, keys and painting go to that form; its OK
 * option validates the entries, saves the lead passenger's details and switches to state 2, a
 * terms page with an agree choice. Agreeing there builds the query, loads the payment form and
 * slides to screen 4.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class PassengerFormScreen implements OptionListener {

    /**
     * Sum of the adult, child and infant counts; it sizes the four per-passenger arrays, which
     * hold adults first, then children, then infants.
     */
    int passengerCount = 0;

    int adultCount;
    int childCount;
    int infantCount;

    InputBox[] firstNameFields;
    InputBox[] lastNameFields;
    ChoiceList[] titleChoices;
    DatePicker[] birthDateFields;

    OptionMenu form;
    ChoiceGroup agreeChoice;
    ChoiceGroup flyingChoice;
    EditField phoneField;
    EditField mobileField;
    EditField pincodeField;
    InputBox emailField;
    InputBox buildingField;
    InputBox roadField;
    InputBox cityField;
    ChoiceList stateChoice;
    Option backCommand;
    Option okCommand;
    /**
     * Alphabetical. The keyIndexes set on stateChoice are the positions in this array of the first
     * state under A, D, G, J, M, P, T and W. Keep them in step if entries change.
     */
    String[] stateNames = {"Andaman and Nicobar", "Andhra Pradesh",
                           "Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh",
                           "Daman and Diu", "Delhi", "Goa", "Gujarat",
                           "Haryana", "Himachal Pradesh", "Jammu and Kashmir",
                           "Jharkhand", "Karnataka", "Kerala", "Madhya Pradesh",
                           "Maharashtra", "Manipur", "Meghalaya", "Mizoram",
                           "Nagaland", "Orissa", "Pondicherry", "Punjab",
                           "Rajasthan", "Sikkim", "Tamil Nadu", "Tripura",
                           "Uttar Pradesh", "Uttaranchal", "West Bengal"
    };
    GameCanvas app;
    Display display;
    /**
     * 1 shows the form, 2 shows the terms page; only a successful OK sets it to 2.
     */
    int screenState = 1;
    /**
     * Message from the last failed validateForm check, shown in the error alert.
     */
    String validationError = "";

    public PassengerFormScreen(Display display, GameCanvas app) {
        this.app = app;
        this.display = display;

        String[] agreeOptions = {"I agree", "I don't agree"};
        String[] flyingOptions = {"I am Flying"};
        agreeChoice = new ChoiceGroup("", agreeOptions,
                                      Theme2.screenWidth - 10);
        flyingChoice = new ChoiceGroup("", flyingOptions,
                                       Theme2.screenWidth - 10);
        stateChoice = new ChoiceList("State", stateNames, 0);
        stateChoice.keyIndexes = new int[] {
                                 0, 6, 8, 12, 16, 23, 27, 31};

    }

    public final void setupPassengers(int _adultCount, int _childCount,
                                      int _infantCount) {
        adultCount = _adultCount;
        childCount = _childCount;
        infantCount = _infantCount;
        // Builds a new form on each call, replacing the previous fields and anything typed into
        // them.
        form = new OptionMenu();
        backCommand = new Option("Back", Command.BACK); //menu command
        okCommand = new Option("OK", Command.OK); //ok command
        form.addOption(backCommand);
        form.addOption(okCommand);
        form.setListener(this);

        passengerCount = _adultCount + _childCount + _infantCount;
        firstNameFields = new InputBox[passengerCount];
        lastNameFields = new InputBox[passengerCount];
        titleChoices = new ChoiceList[passengerCount];
        birthDateFields = new DatePicker[passengerCount];

        // For each form position these give the type label and the 0-based number within that
        // type; for 2 adults and 1 child they are Adult, Adult, Child and 0, 1, 0.
        String[] passengerTypes = new String[passengerCount];
        int[] passengerIndexes = new int[passengerCount];
        int i = 0;
        int j;

        phoneField = new EditField(app, "Phone Number", "",
                                   Theme2.screenWidth, 10, true);
        phoneField.setLabelHidden(true);
        mobileField = new EditField(app, "Mobile Number", "",
                                    Theme2.screenWidth, 10, true);
        mobileField.setLabelHidden(true);
        pincodeField = new EditField(app, "Pincode", "",
                                     Theme2.screenWidth, 6, true);
        pincodeField.setLabelHidden(true);
        emailField = new InputBox(app, display, 30, "Email ID", "");
        buildingField = new InputBox(app, display, 30,
                                     "Building Name and Number", "");
        roadField = new InputBox(app, display, 30, "Road", "");
        cityField = new InputBox(app, display, 30, "City", "");
        for (j = 0; j < adultCount; j++, i++) {
            passengerIndexes[i] = j;
            passengerTypes[i] = "Adult";
        }
        for (j = 0; j < childCount; j++, i++) {
            passengerIndexes[i] = j;
            passengerTypes[i] = "Child";
        }
        for (j = 0; j < infantCount; j++, i++) {
            passengerIndexes[i] = j;
            passengerTypes[i] = "Infant";
        }
        String[] titleOptions = {"Mr", "Mrs", "Master", "Miss"};
        // j always equals i here, since both start at 0 and j advances once per pass until the
        // last one. With 2 adults and 1 child the headers read Lead Passenger (Adult 1), Passenger
        // (Adult 2) and Passenger (Child 1).
        for (i = 0, j = 0; i < passengerCount; i++) {
            titleChoices[i] = new ChoiceList("Title", titleOptions, 0);
            // Children and infants start on the third title, Master, with the list scrolled to
            // match.
            if (i >= adultCount) {
                titleChoices[i].scrollOffset = 2;
                titleChoices[i].selectedIndex = 2;
            }
            titleChoices[i].keysEnabled = false;
            if (i == 0) {
                titleChoices[i].header = "Lead Passenger (" + passengerTypes[j]
                                         + " " + (passengerIndexes[j] + 1) + ")";
            }
            else {
                titleChoices[i].header = "Passenger (" + passengerTypes[j] +
                                         " " + (passengerIndexes[j] + 1) + ")";
            }
            titleChoices[i].screenWidth = 80;
            // The flying choice sits just above the lead passenger, so only the first pass adds
            // it.
            if (i == 0) {
                form.addItem(flyingChoice, OptionMenu.TYPE_CHOICE_GROUP);
            }
            form.addItem(titleChoices[i], OptionMenu.TYPE_CHOICE_LIST);

            firstNameFields[i] = new InputBox(app, display, 20, "First Name", "");

            form.addItem(firstNameFields[i], OptionMenu.TYPE_INPUT_BOX);
            lastNameFields[i] = new InputBox(app, display, 20, "Last Name", "");

            form.addItem(lastNameFields[i], OptionMenu.TYPE_INPUT_BOX);
            // Every passenger gets a date picker, but only children and infants have it on the
            // form, and the query reads birth dates for those two groups only.
            birthDateFields[i] = new DatePicker("Date of Birth");
            if (i >= adultCount) {
                form.addItem(birthDateFields[i], OptionMenu.TYPE_DATE_PICKER);
            }
            if (j < passengerCount - 1) {
                j++;
            }
        }
        // Contact and address fields come once, after all passengers, in this order.
        form.addItem(phoneField, OptionMenu.TYPE_EDIT_FIELD);
        form.addItem(mobileField, OptionMenu.TYPE_EDIT_FIELD);
        form.addItem(emailField, OptionMenu.TYPE_INPUT_BOX);
        form.addItem(buildingField, OptionMenu.TYPE_INPUT_BOX);
        form.addItem(roadField, OptionMenu.TYPE_INPUT_BOX);
        form.addItem(cityField, OptionMenu.TYPE_INPUT_BOX);
        form.addItem(stateChoice, OptionMenu.TYPE_CHOICE_LIST);
        form.addItem(pincodeField, OptionMenu.TYPE_EDIT_FIELD);
        // Prefills from the stored record, read by index in the order saveUser writes: 1
        // first name, 2 last name, 3 email, 5 mobile, 6 phone, 7 address. The title at 0 is not
        // restored.
        if (app.storedUser != null) {
            firstNameFields[0].setString(app.storedUser[1]);
            lastNameFields[0].setString(app.storedUser[2]);
            emailField.setString(app.storedUser[3]);
            // Parsing stops at the first exception, which is swallowed; fields set before it keep
            // their values. For 12 Main*Ring Rd*Pune*Goa*411001 the first three parts go to
            // building, road and city, the fourth is skipped, and 411001 becomes the pincode.
            try {
                mobileField.setValue(app.storedUser[5]);
                phoneField.setValue(app.storedUser[6]);
                // stored address: building*road*city*state*pincode
                String s1 = app.storedUser[7];
                i = s1.indexOf("*");
                buildingField.setString(s1.substring(0, i));
                j = i + 1;
                i = s1.indexOf("*", j);
                roadField.setString(s1.substring(j, i));
                j = i + 1;
                i = s1.indexOf("*", j);
                cityField.setString(s1.substring(j, i));
                j = i + 1;
                // This search only steps past the state part; stateChoice keeps its default
                // selection.
                i = s1.indexOf("*", j);
                j = i + 1;
                pincodeField.setValue(s1.substring(j));
            }
            catch (Exception exception1) {}

        }
    }

    /**
     * Painting follows screenState: the form alone, or the terms page with its bars, wrapped text,
     * agree choice and the Next and Back labels.
     */
    public final void paint(Graphics g) {
        if (screenState == 1) {
            form.paint(g);
        }
        else {
            int w = Theme2.screenWidth;
            int h = Theme2.screenHeight;

            // Draw title bar
            g.drawImage(Theme.topBar, 0, 0,
                               Graphics.LEFT | Graphics.TOP);
            g.drawImage(Theme.bottomBar, 0,
                               h, Graphics.LEFT | Graphics.BOTTOM);
            g.setFont(Theme2.smallFont);
            g.setColor(Theme2.colorDarkText);
            // drawTerms returns the y just below its last line, where the agree choice is painted.
            int y = drawTerms(g);
            agreeChoice.paint(g, y);
            g.setColor(0xffffff);

            // Draw text link
            g.drawString("Next", 2,
                                h - 1, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Back", w - 2,
                                h - 1, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Wraps the fixed terms text by the same word-by-word rule as the message screen, but lets
     * lines run to the screen width less 6, starting 7 pixels in and just below the top bar.
     */
    private static int drawTerms(Graphics g) {
        String s =
                "I am an Indian National/Resident I confirm that I have " +
                "read and agreed to the Terms & Conditions (For complete " +
                "terms & conditions please visit http://www.travelsite.example/" +
                "terms/termsOfService.html).";
        int x = 7;
        int y = Theme.topBarHeight + 4;
        int i = 0;
        String line = "";
        String word = "";
        g.setColor(0);
        for (; i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                word += s.charAt(i);
            }
            else {
                if (Theme2.smallFont.stringWidth(line) +
                    Theme2.smallFont.stringWidth(word) + 2 < Theme2.screenWidth - 6) {
                    line += " " + word;
                }
                else {
                    g.drawString(line, x, y,
                                        Graphics.LEFT | Graphics.TOP);
                    y += Theme2.smallFontHeight + 2;
                    line = word;
                }
                word = "";
            }
        }
        // Places the final word, which has no trailing space, before the last line is drawn.
        if (Theme2.smallFont.stringWidth(line) +
            Theme2.smallFont.stringWidth(word) + 2 < Theme2.screenWidth - 6) {
            line += " " + word;
        }
        else {
            g.drawString(line, x, y, Graphics.LEFT | Graphics.TOP);
            y += Theme2.smallFontHeight + 2;
            line = word;
        }
        g.drawString(line, x, y, Graphics.LEFT | Graphics.TOP);
        return y + (Theme2.smallFontHeight + 2);
    }

    public final void handleKey(int key) {
        // This runs before the key reaches the form, so it sees the flying selection from before
        // this press. Selection 1 copies the stored details, if any, into the lead passenger;
        // selection 0 clears only the lead names.
        if (key == -5) {
            if (flyingChoice.focused) {
                if (flyingChoice.selectedIndex == 1 && app.storedUser != null) {
                    firstNameFields[0].setString(app.storedUser[1]);
                    lastNameFields[0].setString(app.storedUser[2]);
                    emailField.setString(app.storedUser[3]);
                    try {
                        int i = 0;
                        int j = 0;
                        mobileField.setValue(app.storedUser[5]);
                        phoneField.setValue(app.storedUser[6]);
                        // Same address split as in setupPassengers; an exception leaves the
                        // remaining fields as they were.
                        String s = app.storedUser[7];
                        i = s.indexOf("*");
                        buildingField.setString(s.substring(0, i));
                        j = i + 1;
                        i = s.indexOf("*", j);
                        roadField.setString(s.substring(j, i));
                        j = i + 1;
                        i = s.indexOf("*", j);
                        cityField.setString(s.substring(j, i));
                        j = i + 1;
                        i = s.indexOf("*", j);
                        j = i + 1;
                        pincodeField.setValue(s.substring(j));
                    }
                    catch (Exception exception1) {}
                }
                else if (flyingChoice.selectedIndex == 0) {
                    firstNameFields[0].setString("");
                    lastNameFields[0].setString("");
                }
            }
        }

        // The flying check above runs in either state; only the forwarding below depends on
        // screenState.
        if (screenState == 1) {
            form.handleKey(key);
        }
        else {
            // On the terms page, -1 and -2 move within the agree choice, -6 acts on the chosen
            // item, and -7 returns to the form without building anything.
            switch (key) {
                case -1:
                    agreeChoice.moveUp();
                    break;
                case -2:
                    // Down also focuses the agree choice, so the first press on the terms page
                    // gives it focus before moving.
                    agreeChoice.focus();
                    agreeChoice.moveDown();
                    break;
                case -5:
                    // The selection only changes once a saved user record exists; saveUser writes
                    // it on the OK that leads to this page.
                    if (RecordStoreHelper.exists("TomoYatraUser")) {
                        agreeChoice.updateSelection();
                    }
                    break;
                case -6:
                    // The query follows the form's order, with i running across all three groups.
                    // With 1 adult, 1 child and no infants it reads
                    // adt=1[Mr*First*Last*]&chd=1[Master*First*Last*date]&inf=0&sid= followed by
                    // the session id. Adults carry no date; an empty child or infant group writes
                    // its count as 0, while no adults writes nothing before the first &.
                    if (agreeChoice.getSelectedItem().equals("I agree")) {
                    	
                    	screenState = 1;
                        try {
                            String detailQuery = "";
                        	int i = 0, j;
                            for (j = 0; j < adultCount; j++) {
                                if (j == 0)
                                    detailQuery += "adt=" + adultCount;
                                detailQuery += "[" +
                                               titleChoices[i].getSelectedItem()
                                               + "*" + firstNameFields[i].getString() + "*" +
                                               lastNameFields[i].getString() + "*" + "]";
                                i++;
                            }
                            detailQuery += "&";
                            // With no children the loop below writes nothing, so the zero count is
                            // written here.
                            if(childCount < 1){
                            	detailQuery += "chd=" + childCount;
                            }
                            for (j = 0; j < childCount; j++) {
                                if (j == 0)
                                    detailQuery += "chd=" + childCount;
                                detailQuery += "[" +
                                               titleChoices[i].getSelectedItem()
                                               + "*" + firstNameFields[i].getString() + "*" +
                                               lastNameFields[i].getString() + "*" +
                                               birthDateFields[i].getDateString() +
                                               "]";
                                i++;
                            }
                            detailQuery += "&";
                            if(infantCount < 1){
                            	detailQuery += "inf=0";
                            }
                            for (j = 0; j < infantCount; j++) {
                                if (j == 0)
                                    detailQuery += "inf=" + infantCount;
                                detailQuery += "[" +
                                               titleChoices[i].getSelectedItem()
                                               + "*" + firstNameFields[i].getString() + "*" +
                                               lastNameFields[i].getString() + "*" +
                                               birthDateFields[i].getDateString() +
                                               "]";
                                i++;
                            }
                            detailQuery += "&";
                            detailQuery += "sid=" + app.downloader.sessionId;
                            app.paymentForm.queryParams = detailQuery;
                            app.paymentForm.load();
                            app.slideToScreen(4, true);
                        }
                        catch (Exception exception1) {
                            // Any exception while building or loading is shown in an alert that
                            // stays until dismissed, after which the display returns to the
                            // canvas.
                            Alert alert = new Alert("Error");
                            alert.setString(exception1.toString());
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, app);
                        }
                    }
                    // Whatever the choice, the next keys go back to the form.
                    screenState = 1;
                    break;
                case -7:
                    screenState = 1;
                    break;
            }
        }
    }

    /**
     * Replaces the stored user record with the lead passenger's details as eight records: title,
     * first name, last name, email, an empty slot, mobile, phone, and the address parts joined
     * with '*', the separator the prefill code splits on. The state is stored but not read back
     * into stateChoice.
     */
    private void saveUser() {
        RecordStoreHelper.deleteStore("TomoYatraUser");

        RecordStoreHelper db = new RecordStoreHelper("TomoYatraUser");
        db.openStore(true);

        db.writeRecord(titleChoices[0].getSelectedItem());
        db.writeRecord(firstNameFields[0].getString());
        db.writeRecord(lastNameFields[0].getString());
        db.writeRecord(emailField.getString());
        db.writeRecord("");
        db.writeRecord(mobileField.getOriginalValue());
        db.writeRecord(phoneField.getOriginalValue());
        db.writeRecord(buildingField.getString() + "*" + roadField.getString() +
                       "*" + cityField.getString() + "*" +
                       stateChoice.getSelectedItem() + "*" +
                       pincodeField.getOriginalValue());
        db.closeStore();

        // Reads the store back, so app.storedUser and the next prefill reflect what was just written.
        db = new RecordStoreHelper("TomoYatraUser");
        db.openStore(true);
        app.storedUser = db.readAll();
        db.closeStore();
        // Prints each stored record with its index to standard output.
        for (int i = 0; i < app.storedUser.length; i++) {
            System.out.println(i + ": " + app.storedUser[i]);
        }
    }

    /**
     * OK first requires a non-empty first and last name for every passenger, then the contact
     * checks; only when both pass does it move to the terms page and save the user. Back slides to
     * screen 6.
     */
    public final void onOptionSelected(Option command) {
        if (command == okCommand) {
            boolean nameOK = true;
            for (int i = 0; i < passengerCount; i++) {
                if (firstNameFields[i].size() < 1 ||
                    lastNameFields[i].size() < 1) {
                    nameOK = false;
                }
            }
            if (!nameOK) {
                Alert alert = new Alert("Info");
                alert.setType(AlertType.INFO);
                alert.setString("Please fill all Passager details");
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, app);
                return;
            }
            if (validateForm()) {
                // The state is switched before saving, so it is already 2 if saveUser throws.
                screenState = 2;
                saveUser();
            }
            else {
                Alert alert = new Alert("Error");
                alert.setType(AlertType.INFO);
                alert.setString(validationError);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, app);
            }
        }
        else if (command == backCommand) {
            app.slideToScreen(6, false);
        }

    }

    private boolean validateForm() {
        validationError = "";
        if (emailField.getString().equals("")) {
            validationError = "Please , Fill Email ID";
            return false;
        }
        if (emailField.getString().indexOf("@") < 1 ||
            emailField.getString().indexOf(".") < 1) {
            validationError = "Please Fill proper Email ID.";
            return false;
        }
        if (mobileField.getOriginalValue().equals("") ||
            mobileField.getOriginalValue() == null ||
            mobileField.getOriginalValue().length() < 10 ||
            !mobileField.getOriginalValue().startsWith("9")) {
            validationError =
                    "Please fill in valid mobile number of length 10 digits ";
            return false;
        }
        if (buildingField.getString().equals("")) {
            validationError = "Please fill in address details";
            return false;
        }
        if (cityField.getString().equals("")) {
            validationError = "Please fill in city";
            return false;
        }
        if (pincodeField.getOriginalValue().equals("") ||
            pincodeField.getOriginalValue() == null ||
            pincodeField.getOriginalValue().length() < 6) {
            validationError =
                    "Please fill in valid pincode number of 6 digits ";
            return false;
        }
        return true;
    }
}
