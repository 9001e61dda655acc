/*
 * Stand-in for com.andrognito.pinlockview.PinLockListener, from the PinLockView library
 * (com.andrognito.pinlockview:pinlockview), which the Maven registry does not serve.
 * A small working replacement written from the app's callers, not from the library's source.
 *
 * The app's listeners override onPinChange in two forms, onPinChange() and
 * onPinChange(int, String), so both are default methods here: PinLockView calls the two-argument
 * form, which falls through to the no-argument one unless the listener overrides it.
 */
package com.andrognito.pinlockview;

public interface PinLockListener {

    /**
     * Called once the entered PIN has the length set on the view.
     */
    void onComplete(String pin);

    /**
     * Called when the last digit has been deleted.
     */
    void onEmpty();

    /**
     * Called after each key press that changes the PIN.
     */
    default void onPinChange(int pinLength, String intermediatePin) {
        // The library declares this method abstract and has no no-argument onPinChange.
        onPinChange();
    }

    /**
     * The form most of the app's listeners override.
     */
    default void onPinChange() {
    }
}
