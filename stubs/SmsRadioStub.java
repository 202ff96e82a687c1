/*
 * Stand-in for the device's SMS radio: a Robolectric shadow of SmsManager, named in
 * src/test/resources/robolectric.properties. divideMessage cuts a text into parts of 70
 * characters; sendTextMessage keeps each destination and text in SENT and reports the part sent
 * and delivered, as a radio does, through its PendingIntents with Activity.RESULT_OK.
 */
package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SmsManager.class)
public class SmsRadioStub {

	public static final int PART_LENGTH = 70;

	/** Each part sent: destination, text. */
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		for (int start = 0; start < text.length(); start += PART_LENGTH) {
			parts.add(text.substring(start, Math.min(text.length(), start + PART_LENGTH)));
		}
		return parts;
	}

	@Implementation
	protected void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) throws PendingIntent.CanceledException {
		SENT.add(new String[] {destinationAddress, text});
		for (PendingIntent report : new PendingIntent[] {sentIntent, deliveryIntent}) {
			if (report != null) {
				report.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
			}
		}
	}
}
