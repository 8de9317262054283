/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry here serves: only the
 * members the MIDlet calls.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);

    String getAddress();
}
