/* Stand-in for the IronSource mediation SDK, which no registry here serves: no network, see README.md. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String message;

    public IronSourceError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "IronSourceError: " + message;
    }
}
