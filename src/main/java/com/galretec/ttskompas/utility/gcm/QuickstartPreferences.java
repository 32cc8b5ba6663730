/*
 * Holds two string constants used as keys for GCM registration status.
 */
package com.galretec.ttskompas.utility.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
