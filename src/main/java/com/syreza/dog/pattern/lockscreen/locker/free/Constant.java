package com.syreza.dog.pattern.lockscreen.locker.free;

/**
 * Holds shared key names so the places that write and read them spell them alike.
 */
public class Constant {
    /** Preference key of the locker status, read and written through PreferenceData. */
    public static final String LOCK_STATUS = "lock_status";
}
