/*
 * Fetches a URL with HTTP GET and returns the body as a string, requesting again until there is a
 * final answer. Each pass of fetch's loop opens a fresh connection, tags it with a User-Agent
 * built from the device's configuration and profiles, and reads the whole body on a 200 response.
 * A session reply adds a sid parameter and waits 10 seconds, a wait reply waits 5 seconds, and
 * both then request again. Failures come back as strings starting with "DEror", "CEror" or
 * "Security" rather than as exceptions, and a cleared polling flag gives "CANCEL".
 */
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {

	int responseCode = 0;
	String responseBody = null;
	/**
	 * Taken from the last session reply and left set after fetch returns, so callers can read it.
	 */
	public String sessionId = null;
	HttpConnection connection = null;
	InputStream input = null;
	/**
	 * A field rather than a local, so the three 504 retries are counted across all fetch calls on
	 * the same instance.
	 */
	int retryCount = 0;
	boolean polling = true;

	public HttpFetcher(HttpConnection connection, InputStream input) {
		super();
		this.connection = connection;
		this.input = input;
	}

	/**
	 * Loops until there is a final answer. A session reply or a wait reply requests again, a 504
	 * response reopens the URL and a 302 response opens the URL its Location header names.
	 */
	public final String fetch(String url, boolean polling) {
		this.polling = polling;
		while (true) {
			// Rebuilds the URL with each space turned into '+', e.g. "a b" becomes "a+b"; this
			// runs on every pass, redirect targets included.
			String s = "";
			for (int i = 0; i < url.length(); i++)
				if (url.charAt(i) != ' ')
					s = s + url.substring(i, i + 1);
				else
					s = s + "+";

			url = s;
			String intResponseMessage = null;
			try {
				connection = (HttpConnection) Connector.open(url);
				connection.setRequestMethod("GET");
				StringBuffer userAgent = new StringBuffer(60);
				userAgent.append("Configuration/");
				userAgent.append(System
						.getProperty("microedition.configuration"));
				String profiles = System.getProperty("microedition.profiles");
				char space = ' ';
				int posStart = 0;
				int posEnd;
				// Splits the space-separated profiles property, so "A B" adds " Profile/A
				// Profile/B"; the last profile is appended after the loop.
				for (; (posEnd = profiles.indexOf(space, posStart)) != -1; posStart = posEnd + 1) {
					userAgent.append(" Profile/");
					userAgent.append(profiles.substring(posStart, posEnd));
				}

				userAgent.append(" Profile/");
				userAgent.append(profiles.substring(posStart));
				connection.setRequestProperty("User-Agent",
						userAgent.toString());
				if ((responseCode = connection.getResponseCode()) == 200) { // Success
																			// case
					int size;
					StringBuffer strInputStream = new StringBuffer();
					input = connection.openInputStream();
					while (true) {
						// When nothing is reported available, a single blocking read gets one byte
						// or detects end of stream; otherwise all available bytes are read at once
						// and decoded with the platform default encoding.
						if ((size = input.available()) == 0) {
							int c;
							if ((c = input.read()) == -1)
								break;
							strInputStream.append((char) c);
						} else {
							byte buf[] = new byte[size];
							if ((size = input.read(buf)) == -1)
								break;
							strInputStream.append(new String(buf, 0, size));
						}
					}

					responseBody = strInputStream.toString();
					try {
						System.out.println((new StringBuffer())
								.append("Data:").append(responseBody)
								.toString());
					} catch (Exception ex) {
						System.out.println((new StringBuffer()).append(
								"Data Not Available ").append(ex.toString())
								.toString());
					}
					// The flag may be cleared from elsewhere to cancel polling
					if (this.polling) {
						String strSessionId = "";
						if (responseBody.startsWith("sess")) { // Server assigned a session id; poll again with it
							// Skips the first five characters, so "sess:abc" gives the id "abc",
							// which is then appended to the URL as "&sid=abc".
							sessionId = responseBody.substring(5,
									responseBody.length());
							strSessionId = "sid=" + sessionId;
							url = url + "&" + strSessionId;
							try {
								Thread.sleep(10000L);
							} catch (Exception exception) {
							}
							continue;
						} else if (responseBody.startsWith("WAIT")
								|| responseBody.startsWith("Wait")) { // Server not ready yet; wait and poll again
							try {
								Thread.sleep(5000L);
							} catch (Exception ex) {
							}
							continue;
						} else {
							return responseBody;
						}
					} else {
						return "CANCEL";
					}
				} else {
					// Retries at once, with no delay between attempts.
					if (responseCode == 504) { // Gateway timeout error
						if (retryCount < 3) {
							retryCount++;
							continue;
						}
						intResponseMessage = "DErorSorry,Gateway is responding too slow,please try after some time";
					} else if (responseCode == 302) { // If Response code is
														// equal to redirect
														// message 302.
						url = connection.getHeaderField("Location");
						// The Location value goes through the space replacement at the top of the
						// loop like any other URL.
						continue;
					} else { // If Response code is equal to any error message
						intResponseMessage = "DEror"
								+ connection.getResponseMessage() + " "
								+ responseCode;
					}
				}
			} catch (ConnectionNotFoundException ev) {
				System.out.println("connection not found.....");
				intResponseMessage = "CEror Network Problem!"
						+ ev.getMessage();
				return intResponseMessage;
			} catch (SecurityException se) {
				System.out.println("security exception .....");
				intResponseMessage = "" + "Security " + se.getMessage();
				return intResponseMessage;
			} catch (Exception e1) {
				System.out.println((new StringBuffer()).append(
						"Exception occure  ").append(e1).toString());
				intResponseMessage = "DEror" + e1.getMessage();
				return intResponseMessage;
			} finally {
				// Runs on every pass, continue included, so the previous stream and connection are
				// closed before the next request opens new ones.
				try {
					if (input != null) {
						input.close();
						input = null;
					}
					if (connection != null) {
						connection.close();
						connection = null;
					}
				} catch (Exception ex) {
					System.out.println((new StringBuffer()).append("exception ")
							.append(ex).toString());
				}
			}
			// Reached on a non-200 response that is neither retried nor redirected.
			return intResponseMessage;
		}
	}
}
