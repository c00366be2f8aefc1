package it.called.android.ui.fragments;

import it.called.android.managers.ContactsReporter;
import it.called.android.models.AddressBookContact;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements a fragment that display the contacts of the address book that have  a called account.
 */
public class ContactsFriendsFragment extends BaseContactsFragment {
    @Override protected String getCacheFilename() {
        return "ContactsFriendsFragment";
    }

    /**
     * Reads the address book on the main thread and hashes every email to md5. getCalledContacts
     * runs on each md5 list before the user search is requested. Errors from any step reach
     * errorResponseHandling.
     */
    @Override protected void getContacts() {
        new ContactsReporter().addressBookService()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(contacts -> contactsToMd5Service(contacts))
                .doOnNext(md5list -> getCalledContacts(md5list))
                .flatMap(md5list -> userSearchResponseService())
                .subscribe(users -> buildList(users),
                        throwable -> errorResponseHandling(throwable));
    }

    /**
     *
     * This method transform the addressBookContacts list in a list of md5 String
     * @param addressBookContacts the list of the AddressBookContact fetched from phonebook
     * @return list of md5
     */
    final Observable<String> contactsToMd5Service(List<AddressBookContact> addressBookContacts) {
        // Contacts with a null or empty email list are dropped. All emails from all contacts are
        // gathered into one list before hashing, so only one md5 list is emitted.
        return Observable.from(addressBookContacts)
                .filter(addressBookContact -> addressBookContact.getEmailList() != null)
                .filter(addressBookContact -> !addressBookContact.getEmailList().isEmpty())
                .flatMap(addressBookContact -> Observable.from(addressBookContact.getEmailList()))
                .toList()
                .flatMap(addressBookEntries -> emailListToMd5String(addressBookEntries));
    }
}
