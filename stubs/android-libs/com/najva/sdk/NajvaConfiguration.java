// Stand-in for the Najva push-notification SDK (com.najva.sdk), which no registry here serves.
// It has only the members the app calls and configures nothing.
package com.najva.sdk;

public class NajvaConfiguration {
    public NajvaConfiguration() {
    }
}
