package it.called.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's address book with its email addresses.
 */
public class AddressBookContact {

    private final List<String> mEmailList = new ArrayList<>();

    /**
     * The list itself, so adding to it adds to the contact.
     */
    public List<String> getEmailList() {
        return mEmailList;
    }
}
