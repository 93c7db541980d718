// This project's small stand-in for the ksoap2 API (no registry serves ksoap2 here),
// written from the app's callers: only the members the app uses exist.
package org.ksoap2.serialization;

/** An element that holds only text. */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public Object getValue() { return value; }

    @Override
    public String toString() {
        return value;
    }
}
