/*
 * Builds a flight search form and a pay-by-cash form as option menus. It paints whichever form
 * showMainMenu selects and sends keys to that form while no send is running. Both menus report
 * choices to onOptionSelected. From there the code opens the cash form, sends the search as a text
 * message through SmsSender, hands a URI to the MIDlet, changes the owner's screen, or starts a
 * background search. A search runs buildSearchUrl and fetches the URL, then handleResponse parses
 * the reply into parallel arrays and passes them to the owner's showMenu. Form choices map to
 * codes by list position, so the code arrays must stay aligned with the city and airline lists.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class FlightSearchForm implements OptionListener
{
	Display display;

  /**Airport codes.*/
  String[] airportCodes={"IXA","AMD","AJL","IXD","ATQ","IXU","IXB","BLR","IXG","VID","BHU","BHO","BBI","BHJ","BOM","CCU","CCJ","IXC","MAA","COK","CJB","DED","DEL","DHM","DIB","DMU","DIU","GOI","GAU","GWL","HBX","HYD","IMF","IDR","JLR","JAI","IXJ","JGA","JDH","JRH","IXY","KNU","HJR","KOP","CCU","KUU","IXL","IXI","LKO","MAA","IXM","IXE","BOM","NAG","DEL","IXP","PAT","PBD","IXZ","PNQ","PUT","PUT","RPR","RJA","RAJ","IXR","IXS","SXR","TEZ","TRZ","TIR","TRV","TCN","UDR","BDQ","VNS","VGA","VTZ"};
  /**Airline codes.*/
  String[] airlineCodes={"ALL","DN","AI","G8","IC","6EAPI","9W","S2","IT","I7","SGAPI"};
  ChoiceList providerChoice;
  GameCanvas owner;
  InputBox inputBox;
	/**
	 * Chooses which menu paints and receives keys: true for mainForm, false for cashForm. cashForm
	 * is built before this is first set false, so it is non-null whenever it is used.
	 */
	boolean showMainMenu = true;
	/**
	 * Set true by the SMS thread for the length of the send. While it is true, handleKey drops
	 * every key and paint draws a wait notice.
	 */
	boolean busy = false;
	OptionMenu cashForm = null;
	OptionMenu mainForm=null;

  /* Trip Type, Class Type, Departure City, Destination City, Airlines Name.*/
	ChoiceGroup tripType = null,classType = null;
	ChoiceList departFrom,arriveAt,airlineType;
  DatePicker datePickerLeave,datePickerReturn;
  /*Searchng Flights, Call, Update, Go to Wap, Payment by Cash, About, Exit, Back, OK, Cancel  */
  Option findFlightOp,fCallOp,fUpdateOp,fWapOp,fCashOp,aboutOp,cancelOp,backOp,ok,cancel;
  /*Noumber of Adult, Child, Infant  */
  EditField adultCount,childCount,infantCount;

	/**
	 * Mirrors the trip type choice and is true when index 0 is selected. handleKey updates it on
	 * each key. Both request builders read it, and handleResponse uses it to decide whether to
	 * keep the part after '$'.
	 */
	boolean returnTrip;
	/**
	 * Filled by buildSearchUrl and later passed unchanged to owner.showMenu. passengerCounts holds
	 * the adult, child and infant values, and airports holds the selected from and to city names.
	 */
	String[] passengerCounts=null,airports=null;
	/**
	 * Parallel per-record arrays filled by handleResponse, each sized to the number of '[' in the
	 * outbound part. Index k is the record number.
	 */
	String[] durations=null,departTimes=null,arriveTimes=null,flightNumbers=null,airlineNames=null,stoppages=null;
	/**
	 * Eight rows with one column per record: details[n][k] holds field n+2 of record k, counting
	 * the duration as field 1.
	 */
	String[][] details=null;
	/**
	 * Created from the owner's connection and input stream when a search starts, if the
	 * constructor received null.
	 */
	HttpFetcher fetcher;

  /*Search Flights*/
	public FlightSearchForm(GameCanvas owner, Display display,HttpFetcher downloader)
   {
	 returnTrip = true;
	 
	 fetcher = downloader;
	 this.owner = owner;
	 this.display = display;
	
	 String[] choiceArray;
	 mainForm = new OptionMenu();
	 choiceArray = new String[]{"Round Trip","One Way"};
	 tripType = new ChoiceGroup("",choiceArray,Theme2.screenWidth - 10);
	 choiceArray = new String[]{"Economy", "Business"};
	 classType = new ChoiceGroup("Class", choiceArray, Theme2.screenWidth-10);
	
	 mainForm.addItem(tripType, OptionMenu.TYPE_CHOICE_GROUP);
	
	 // A city's position in this list is its index into airportCodes, since both requests send
	 // airportCodes[departFrom.getSelectedIndex()]. Adding or reordering a city needs the same
	 // change in that array.
	 String[] cityArray = new String[]{"Agartala", "Ahmedabad", "Aizwal", "Allahabad", "Amritsar", "Aurangabad", "Bagdogra", "Bangalore", "Belgaum", "Bellary", "Bhavnagar", "Bhopal", "Bhubaneshwar", "Bhuj", "Bombay", "Calcutta", "Calicut", "Chandigarh", "Chennai", "Cochin", "Coimbatore", "Dehradun", "Delhi", "Dharamshala", "Dibrugarh", "Dimapur", "Diu", "Goa", "Guwahati", "Gwalior", "Hubli", "Hyderabad", "Imphal", "Indore", "Jabalpur", "Jaipur", "Jammu", "Jamnagar", "Jodhpur", "Jorhat", "Kandla", "Kanpur", "Khajuraho", "Kolhapur", "Kolkata", "Kullu", "Leh", "Lilabari", "Lucknow", "Madras", "Madurai", "Mangalore", "Mumbai", "Nagpur", "New Delhi", "Pathankot", "Patna", "Porbandar", "Port Blair", "Pune", "Puttaparthi", "Puttaprathe", "Raipur", "Rajahmundry", "Rajkot", "Ranchi", "Silchar", "Srinagar", "Tezpur", "Tiruchirapally", "Tiruputi", "Trivandrum", "Tuticorin", "Udaipur", "Vadodara", "Varanasi", "Vijaywada", "Vishakhapatnam"};
	 // Indexed in parallel with airlineCodes: position 0 sends the ALL code, position 1 the DN
	 // code, and so on for all eleven entries.
	 choiceArray = new String[]{"Show All Flight","Air Deccan","Air India","Go Air","IndianAirlines","Indigo","Jet Airways","Jetlite","Kingfisher Airlines","Paramount","SpiceJet"};

	 departFrom =new ChoiceList("From", cityArray, 0);
	 arriveAt =new ChoiceList("To", cityArray, 0);
	 airlineType=new ChoiceList("Filter Airlines",choiceArray, 0);
     
	 airlineType.keysEnabled=false;
	 // Preselect the default origin and destination cities.
	 arriveAt.onKeyPress(Canvas.KEY_NUM6);
	 arriveAt.moveDown();arriveAt.moveDown();arriveAt.moveDown();
	 departFrom.onKeyPress(Canvas.KEY_NUM3);
	 departFrom.moveDown();

	 mainForm.addItem(departFrom,OptionMenu.TYPE_CHOICE_LIST);
	 mainForm.addItem(arriveAt,OptionMenu.TYPE_CHOICE_LIST);
	
	// Date option
	 datePickerLeave = new DatePicker("Departure Date");
	 datePickerReturn = new DatePicker("Return Date");

	 mainForm.addItem(datePickerLeave,OptionMenu.TYPE_DATE_PICKER);
	 mainForm.addItem(datePickerReturn,OptionMenu.TYPE_DATE_PICKER);
	 // The defaults are one adult and no children or infants; buildSearchUrl rejects fewer than
	 // one adult.
	 adultCount = new EditField(owner, "Adult", "1", Theme2.screenWidth, 2, false);
	 adultCount.setLabelHidden(true);
	 childCount = new EditField(owner, "Child", "0", Theme2.screenWidth, 2, false);
	 childCount.setLabelHidden(true);
	 infantCount=new EditField(owner, "Infants", "0", Theme2.screenWidth, 2, false);
	 infantCount.setLabelHidden(true);
	 	
	 mainForm.addItem(adultCount,OptionMenu.TYPE_EDIT_FIELD);
	 mainForm.addItem(childCount,OptionMenu.TYPE_EDIT_FIELD);
	 mainForm.addItem(infantCount,OptionMenu.TYPE_EDIT_FIELD);
	 mainForm.addItem(classType,OptionMenu.TYPE_CHOICE_GROUP);
	 mainForm.addItem(airlineType,OptionMenu.TYPE_CHOICE_LIST);

	// Commands to be added to the main list of the flight form.
	 findFlightOp = new Option("Get Flight",1);
	 fCallOp	=  new Option("Call Voyago",1);
	 fUpdateOp =  new Option("Update Software",1);
	 fWapOp =new Option("Go to Voyago Wap",1);
	 fCashOp =	new Option("Pay by Cash",1);
	 aboutOp  = new Option("About",1);
	 cancelOp= new Option("Exit",1);
	 backOp = new Option("Back",2);
	 mainForm.addOption(findFlightOp);
	 mainForm.addOption(fCashOp);
	 mainForm.addOption(fCallOp);
	 mainForm.addOption(fUpdateOp);
	 mainForm.addOption(fWapOp);
	 mainForm.addOption(aboutOp);
	 mainForm.addOption(cancelOp);
	 mainForm.addOption(backOp);

	 // Both menus register this object, so every option chosen in either one lands in
	 // onOptionSelected.
	 mainForm.setListener(this);
  }
	
   public final void paint(Graphics g)
    {
	g.setFont(Theme.smallBoldFont);
	
	if(showMainMenu)
		{
	
	  mainForm.paint(g);
	
		}
	 else
		{
	
		  cashForm.paint(g);
		}
	
	 // Drawn after the menu so the notice sits over it, right-aligned near the top.
	 if(busy)
	 g.drawString("Please wait....",Theme2.screenWidth- 5,40,Graphics.RIGHT|Graphics.TOP);
   }

	public final void handleKey(int keyCode)
	{
	  // These are read before the key is dispatched, so they reflect the trip type as it stood
	  // before this key. A change of trip type takes effect on the next key press.
	  if(tripType.getSelectedItem().equals("One Way")) { datePickerReturn.active = false; }
	  else { datePickerReturn.active = true; }

	  if (tripType.selectedIndex == 0)	returnTrip = true;
	  else returnTrip = false;

	  // Keys are ignored entirely while an SMS send is running.
	  if(!busy)
	    {
		if(showMainMenu)  mainForm.handleKey(keyCode);
		else {
			  cashForm.handleKey(keyCode);

		     }
	  }
	}

	public final void onOptionSelected(Option opt)
      {
	  Alert alert;
	// Options are matched by identity against the fields, and each branch returns or is the last
	// one, so at most one action runs per call.
	if(opt == fCashOp)
		{
		// The cash form is built once and then reused, so the name and provider keep their values
		// between visits.
		if(cashForm == null)
			{
	
			String[] s = {"Airtel","Hutch","Bsnl","Mtnl","Idea","Spice","Tata","Reliance"};
			cashForm = new OptionMenu();
			inputBox = new InputBox(owner, display, 30, "Name", "");
			providerChoice = new ChoiceList("Service Provider", s, 0);
			providerChoice.keysEnabled=false;
			cashForm.addItem(inputBox,OptionMenu.TYPE_INPUT_BOX);
			cashForm.addItem(providerChoice,OptionMenu.TYPE_CHOICE_LIST);
			ok = new Option("OK",1);
			cancel = new Option("Cancel",2);
			cashForm.addOption(ok);
			cashForm.addOption(cancel);
			cashForm.setListener(this);
			}
	
		showMainMenu = false;
		return;
		}
	
		 if (opt == ok) {
						// The name must be at least three characters long: "Al" shows the prompt
						// alert, while "Ali" goes ahead.
						if (inputBox.getString().length()>2) {
	
						// The SMS is sent on its own thread. busy blocks key input until the send
						// finishes, and a failed send shows an alert. The main menu comes back at once
						// without waiting for the send.
						new Thread(new Runnable() {
	
						public void run()
							 {
								// These locals shadow the tripType and classType fields, which is
								// why the class choice is read through FlightSearchForm.this.
								String tripType = null, classType = null, searchQuery = null, number = "";
								// The destination number depends only on the provider position:
								// indexes 0 and 1 each have their own number, and every other
								// provider uses the third one.
								if (providerChoice.selectedIndex == 0) { number = "646"; }
								else if (providerChoice.selectedIndex == 1) { number = "123"; }
								else  { number = "2626"; }
								if(returnTrip==true) tripType="R";
								else tripType="O";
	
								if (FlightSearchForm.this.classType.selectedIndex == 0) {classType = "E"; }
								else { classType = "B"; }
								// Fields are joined as key=value pairs separated by '*'. Airport
								// and airline codes come from the parallel arrays by list index,
								// and the return date is included even for a one-way trip.
								searchQuery = "HP voyago*t="+tripType+"*o="+airportCodes[departFrom.getSelectedIndex()]+"*d="+airportCodes[arriveAt.getSelectedIndex()]+"*dd="+datePickerLeave.getDateString()+"*rd="+datePickerReturn.getDateString()+"*a="+adultCount.getValue()+"*ch="+childCount.getValue()+"*i="+infantCount.getValue()+"*c="+classType+"*n="+inputBox.getString()+"*st=1*f="+airlineCodes[airlineType.getSelectedIndex()];
								busy = true;
								try  {
							new SmsSender(number, "0").sendText(searchQuery);
									 } catch (Exception e) {
							Alert alert = new Alert("Error");
							alert.setType(AlertType.INFO);
							alert.setString("Sorry! network connection not available");
							alert.setTimeout(Alert.FOREVER);
							display.setCurrent(alert, owner);
						}
	
							// Cleared whether or not the send failed, and the repaint removes the
							// wait notice.
							busy = false;
							owner.repaint();
								}
						}).start();
	
							  showMainMenu = true;
							owner.repaint();
							return;
					}
					else {
						    alert = new Alert("INFO");
							alert.setType(AlertType.INFO);
							alert.setString("Please Put your name");
							alert.setTimeout(Alert.FOREVER);
							display.setCurrent(alert, owner);
							return;
						}
		}
	
		// Cancel only switches back to the main menu; the cash form and its entries are kept.
		if (opt == cancel ) {
							 showMainMenu = true;
						     return ;
		}
	
		if (opt == fUpdateOp ) {
							 try {
						// platformRequest hands the URI to the device. If the device cannot handle
						// it, the exception is only logged and the form stays as it was.
						owner.midlet.platformRequest("http://downloads.example/jarfile/NOKIA/small/Voyago.jar");
						return;
							} catch (ConnectionNotFoundException e) {
						System.out.println("Some problem with connection ");
						return;
		 }
	}
		if (opt == fWapOp ) {
							 try {
							owner.midlet.platformRequest("http://wap.voyago.example/");
							return;
							} catch (ConnectionNotFoundException e) {
							System.out.println("Some problem with connection ");
							return;
		}
	}
		if (opt == fCallOp ){
							 try {
							owner.midlet.platformRequest( "tel:0123 4567 890" );
							return;
							} catch (ConnectionNotFoundException e) {
							System.out.println("Some problem with connection ");
							return;
		 }
	 }
		if (opt == aboutOp ) {
		// Switches the owner to screen 11 and repaints. Back below sets screen 1 without a
		// repaint.
		owner.screen = 11;
		owner.repaint();
		return;
	}
		if (opt == cancelOp)  { owner.exitApp(); return; }
	
		if (opt == backOp) { owner.screen = 1; return; }
	
	
		if( opt == findFlightOp )
			{
	
			owner.repaint();
			if(fetcher==null) { fetcher = new HttpFetcher(owner.connection, owner.inputStream); }
			owner.downloader = fetcher;
	
			// The reset and the slide to screen 0 happen on this thread, before the request thread
			// starts.
			mainForm.reset();
			owner.slideToScreen(0,true);
	
			// separate request to server on a thread
			new Thread(new Runnable() {
				public void run() {
					// The "ERRORR" sentinel means an alert has already been shown, so no request
					// is sent and the form comes back.
					String url =  buildSearchUrl();
				// The session id is cleared before each fetch.
				fetcher.sessionId="";
					if (!url.startsWith("ERRORR")) {
						owner.passengerScreen.startProgress();
						handleResponse(owner.downloader.fetch(url, true));
						// The progress display is stopped only if its timer is still set.
						if (owner.passengerScreen.progressTimer != null) { owner.passengerScreen.stopProgress(); }
					}
					else { owner.slideToScreen(2, false); }
	
				}
			}).start();
		}
	}

	 /**
	  * Validates the form and returns either the search URL or the sentinel "ERRORR" after showing
	  * an alert. It also fills airports and passengerCounts, which handleResponse passes on later,
	  * so it must run before handleResponse.
	  */
	 public final String buildSearchUrl()
   	  {
	   String url = null,tripType=null,classCode=null;
	   boolean isOk = false;
	   airports = new String[2]; 
	   airports[0] = departFrom.getSelectedItem();
	   airports[1] = arriveAt.getSelectedItem();
	   passengerCounts = new String[3];
	   passengerCounts[0] = adultCount.getValue();
	   passengerCounts[1] = childCount.getValue();
	   passengerCounts[2] = infantCount.getValue();
	
	  // Integer.parseInt throws NumberFormatException if the adult field is not a whole number. A
	  // value of "0" shows the passenger alert.
	  if (Integer.parseInt(passengerCounts[0]) <1)	{
		 System.out.println("Error");
		  Alert alert;
		 alert = new Alert("INFO");
		alert.setType(AlertType.INFO);
		alert.setString("Invalid Pessanger information");
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, owner);
	}
	  else if (airportCodes[departFrom.getSelectedIndex()].equals(airportCodes[arriveAt.getSelectedIndex()])) {
		System.out.println("Error");
		 Alert alert;
		alert = new Alert("INFO");
		alert.setType(AlertType.INFO);
		alert.setString("Source and Destination are same");
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, owner);
	}
	  else {isOk = true; }
			
	  if (isOk) {
		 if(returnTrip==true) tripType="R";
	else tripType="O";
	  if (classType.selectedIndex == 0)	classCode = "E";
	 else classCode = "B";
		
	  // Both dates are always sent; the type parameter, R or O, tells a round trip from a one-way
	  // trip.
	  url = "http://search.example/voyagofinal/voyagosearch.aspx?type=" + tripType + "&origin=" + airportCodes[departFrom.getSelectedIndex()] + "&destination=" + airportCodes[arriveAt.getSelectedIndex()] + "&ddate=" + datePickerLeave.getDateString() + "&rdate=" + datePickerReturn.getDateString()+"&ADT="+adultCount.getValue()+"&CHD="+childCount.getValue()+"&INF="+infantCount.getValue()+"&class="+classCode+"&flightairline="+airlineCodes[airlineType.getSelectedIndex()];
	  }
	  if (url == null) url = "ERRORR";
	  return url;
	}

	 /**
	  * Sorts the reply into one of several alert cases or parses it into flight records. The owner
	  * slides to screen 2 afterwards, except when results are shown or the reply is "CANCEL".
	  */
	 public final void handleResponse(String response)
	{
	   System.out.println("data from response ..  "+response);
	   // The minimum length of the text after '$' for it to count as return flights.
	   int returnTripLimit = 6;
	   String returnPart = null;
	   boolean showResults = true;
		
	  // A cancelled fetch returns without any alert or screen change.
	  if (response.equals("CANCEL")) return;
	  // Checked first: a reply whose second character is '$' means no outbound flights, even if it
	  // would also match a later prefix.
	  if(response.length() > 1 && response.charAt(1)=='$'){
	
	  Alert alert;
	   alert = new Alert("Info");
	   alert.setType(AlertType.INFO);
	   alert.setString("desired flight not found");
	   alert.setTimeout(Alert.FOREVER);
	   display.setCurrent(alert, owner);
	}
	
	 else if(response.startsWith("Error")){
	    System.out.println("cerror");
		Alert alert;
		alert = new Alert("Error");
		alert.setType(AlertType.INFO);
		alert.setString("Flight for this request is not Available: ");
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, owner);
	}
	
	 else if(response.startsWith("CEror") || response.startsWith("Security"))
	 {
		System.out.println("cerror");
		Alert alert;
		alert = new Alert("Error");
		alert.setType(AlertType.INFO);
		alert.setString("Sorry! network connection not available");
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, owner);
	}
	
	 else if(response.startsWith("DEror"))
	 {
	  Alert alert;
	  alert = new Alert("Error");
	  alert.setType(AlertType.INFO);
	  alert.setString("network/server Temporarily unavailable or too busy");
	  alert.setTimeout( Alert.FOREVER);
	   display.setCurrent(alert, owner);
	}
	
	else if(!response.startsWith("Info") && response.length() >= 6)
		{
	
	  int counter = 0;
	
	  // Cut the response at the first '}'.
	  for (int i=0; i<response.length(); i++ )
	  {
	  // Everything from the first '}' on is dropped, so "[a]}x" becomes "[a]". Setting i to the
	  // new length ends the loop.
	  if (response.charAt(i) == '}')
	  {
	  response = response.substring(0, i);
	  i = response.length();
	  }
	  }
		
	  // Count the records and split off the return part after '$'.
	  for(int i = 0; i < response.length(); i++)
	  { String test = response.substring(i, i+1);
	
	  // Only '[' characters before any '$' are counted, so counter is the number of outbound
	  // records.
	  if (test.equals("[")) counter++;
		
	  if (test.equals("$"))
	   {
		// For a one-way trip the return part is thrown away, which leaves returnPart null.
		if (returnTrip)	returnPart = response.substring(i+1, response.length());
		
		response = response.substring(0, i);
		
		i = response.length();
	   }
	 }
	
	durations = new String[counter]; 
	details = new String[8][counter];
	departTimes = new String[counter]; 
	arriveTimes = new String[counter];
	flightNumbers = new String[counter]; 
	airlineNames = new String[counter];
	stoppages = new String[counter];
	
	int k = 0;
	
	StringBuffer text =  new StringBuffer("");
	
	int i = 1;
	
	// Each record has the form [duration,d0..d7,depart,arrive,flight,airline,stoppage] and takes
	// 14 comma-separated fields in this order. For example,
	// "[2:05,a,b,c,d,e,f,g,h,10:00,12:05,XY101,Air XY,no]" gives durations[0]="2:05",
	// details[0..7][0]="a".."h", flightNumbers[0]="XY101" and stoppages[0]="no". Records must
	// follow one another with no separator, because a ',' between ']' and '[' would be counted as
	// a field.
	for(int j=0; j<response.length();j++)
	{
	// '[' and '{' trigger no action; the only effect of listing them here is that they never enter
	// the current field's text.
	if (response.charAt(j) == '[' || response.charAt(j) == ']' || response.charAt(j) == '{' || response.charAt(j) == '}' || response.charAt(j) == ',')
	 {
	   if (response.charAt(j) == ',')
	   {
		if (i == 1)
		{
		 durations[k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 2)
		{
		 details[0][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 3)
		{
		 details[1][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 4)
		{
		 details[2][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 5)
		{
		 details[3][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 6)
		{
		 details[4][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 7)
		{
		 details[5][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 8)
		{
		 details[6][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 9)
		{
		 details[7][k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 10)
		{
		 departTimes[k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 11)
		{
		 arriveTimes[k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 12)
		{
		 flightNumbers[k] = text.toString();
		 text.delete(0, text.length());
		}
		else if (i == 13)
		{
		 airlineNames[k] = text.toString();
		 text.delete(0, text.length());
		}
		
		i++;
	   }
	   else if (response.charAt(j) == ']')
	   {
		// ']' closes a record: the text since the last comma becomes the stoppage, k moves to the
		// next record and the field counter restarts at 1.
		stoppages[k] = text.toString();
		text.delete(0, text.length());
		k++;
		i = 1;
	   }
	}
	else{	text.append(response.charAt(j));
	
	}
	}
			
	// For a reply ending "...]$[]", returnPart is "[]". Its length of 2 is below 6, so a 500 ms
	// alert shows and no results menu follows.
	if (returnPart != null && returnPart.length() < returnTripLimit )
	{
	  Alert alert;
	 alert = new Alert("INFO");
	 alert.setType(AlertType.INFO);
	 alert.setString("Return flight not Available");
	 alert.setTimeout(500);
	 display.setCurrent(alert, owner);
	 showResults = false;
	}
		
	// If the trip is a round trip but the response has no '$' part, the return flight alert is
	// shown and no results menu.
	if (returnPart == null & returnTrip)
	{
	 Alert alert;
	 alert = new Alert("INFO");
	 alert.setType(AlertType.INFO);
	 alert.setString("Return flight not available");
	 alert.setTimeout(500);
	 display.setCurrent(alert, owner);
	 showResults = false;
	}
	
	// Both dates are passed on, even for one-way trips.
	String[] dateStrings = new String[2];
	dateStrings[0] = datePickerLeave.getDateString();
	dateStrings[1] = datePickerReturn.getDateString();
	
	if (response == null) showResults = false;
	
	// When results are shown the method returns early, so the slide to screen 2 below is skipped.
	if (showResults) { owner.showMenu(dateStrings, passengerCounts, airports, airlineNames, details, departTimes, durations, arriveTimes, flightNumbers, stoppages, returnPart); return; }
		}
	 
	else {
	 	Alert alert;
	 	alert = new Alert("Error");
	 	alert.setType(AlertType.INFO);
	 	alert.setString("Sorry! No Results Found That Match Your Request.");
	 	alert.setTimeout( Alert.FOREVER);
	 	display.setCurrent(alert, owner);
	 }
	
	// Reached after every alert case and after a parse that shows no results.
	owner.slideToScreen(2, false);
	}

}
