// This project's small stand-in for the ksoap2 API (no registry serves ksoap2 here),
// written from the app's callers: only the members the app uses exist.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A named, namespaced element with ordered properties (values are Strings, SoapObjects or SoapPrimitives). */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Appends a property; insertion order is kept and repeated names are allowed. */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public int getPropertyCount() { return names.size(); }
    public String getPropertyName(int index) { return names.get(index); }
    public Object getProperty(int index) { return values.get(index); }

    /** The first property with this name, or null. */
    public Object getProperty(String name) {
        // A name that is absent gives null in this stub, unlike ksoap2, which throws a
        // RuntimeException naming the missing property.
        int i = names.indexOf(name);
        return i < 0 ? null : values.get(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
