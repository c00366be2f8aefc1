package it.called.android.Injection;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the Boolean that tells whether the device has a connected network right now.
 */
@Qualifier
@Retention(RUNTIME)
public @interface isConnected {
}
