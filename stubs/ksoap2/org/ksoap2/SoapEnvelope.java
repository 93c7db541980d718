// This project's small stand-in for the ksoap2 API (no registry serves ksoap2 here),
// written from the app's callers: only the members the app uses exist.
package org.ksoap2;

/** A SOAP envelope: the request body going out and the parsed response body coming back. */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    /** The request object (a SoapObject) to send. */
    public Object bodyOut;
    /** The parsed content of the response Body (its first element, as SoapObject or SoapPrimitive). */
    public Object bodyIn;

    /**
     * Stores only the version; ksoap2's constructor also derives namespace URIs from it.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }
}
