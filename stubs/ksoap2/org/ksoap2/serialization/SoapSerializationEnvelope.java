// This project's small stand-in for the ksoap2 API (no registry serves ksoap2 here),
// written from the app's callers: only the members the app uses exist.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

/** Envelope whose request is a SoapObject; the response is read back through getResponse(). */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Accepted for compatibility; this stand-in always writes plain SOAP 1.1. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the response body element (e.g. {@code <return>} inside
     * {@code <methodResponse>}): a SoapPrimitive when it holds only text, else a SoapObject.
     * When the body element has no child element, the body element itself is returned.
     */
    public Object getResponse() throws IOException {
        if (bodyIn == null) {
            throw new IOException("No response body (call() not made or failed)");
        }
        if (bodyIn instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyIn;
            // With several children only the first is returned, and with none the body itself;
            // ksoap2 returns a Vector of all children and null.
            return body.getPropertyCount() == 0 ? body : body.getProperty(0);
        }
        return bodyIn;
    }
}
