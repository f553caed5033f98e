/*
 * Launches the contacts app's insert screen with phone and name filled in. Nothing is saved until
 * the user confirms there.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Opens the system's new-contact screen, filled with the given phone number and name.
 */
public class ContactHelper {

    public static void startContact(Context context, String phone, String name) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // No new-task flag is added to the intent, so callers pass an activity context.
        context.startActivity(intent);
    }
}
