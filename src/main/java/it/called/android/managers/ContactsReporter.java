package it.called.android.managers;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

import it.called.android.Injection.ForApplication;
import it.called.android.Injection.Injector;
import it.called.android.models.AddressBookContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;

/**
 * Reads the address book's contacts with their email addresses (needs READ_CONTACTS).
 */
public class ContactsReporter {

    private static final String[] PROJECTION = {Email.CONTACT_ID, Email.ADDRESS};
    private static final String SELECTION = Email.ADDRESS + " IS NOT NULL";

    @Inject @ForApplication Context mContext;

    public ContactsReporter() {
        Injector.inject(this);
    }

    /**
     * Emits one list of every contact that has an email address, then completes. The query runs
     * on subscription, on the subscribing thread; a missing provider gives an empty list.
     */
    public Observable<List<AddressBookContact>> addressBookService() {
        return Observable.defer(() -> Observable.just(readContacts()));
    }

    private List<AddressBookContact> readContacts() {
        Map<Long, AddressBookContact> contacts = new LinkedHashMap<>();
        Cursor cursor = mContext.getContentResolver().query(Email.CONTENT_URI, PROJECTION, SELECTION, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(0);
                    AddressBookContact contact = contacts.get(contactId);
                    if (contact == null) {
                        contact = new AddressBookContact();
                        contacts.put(contactId, contact);
                    }
                    contact.getEmailList().add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
