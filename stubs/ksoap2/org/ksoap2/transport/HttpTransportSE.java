// This project's small stand-in for the ksoap2 API (no registry serves ksoap2 here),
// written from the app's callers: only the members the app uses exist.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Sends a SOAP 1.1 request over HttpURLConnection and parses the reply into the envelope. */
public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = buildRequest(envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        int status;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // No User-Agent or gzip Accept-Encoding header is set here, unlike ksoap2, which sends
            // both.
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // A given action is always wrapped in quotes here, while ksoap2 sends it as given and
            // uses a quoted empty action only when it is null.
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try (InputStream is = in) {
                reply = readAll(is);
            }
        } finally {
            conn.disconnect();
        }
        envelope.bodyIn = parseResponse(reply, status);
    }

    private static String buildRequest(Object bodyOut) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject so = (SoapObject) bodyOut;
            sb.append("<n0:").append(so.getName()).append(" xmlns:n0=\"")
              .append(escape(so.getNamespace() == null ? "" : so.getNamespace())).append("\">");
            writeProperties(sb, so);
            sb.append("</n0:").append(so.getName()).append('>');
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject so) {
        for (int i = 0; i < so.getPropertyCount(); i++) {
            String name = so.getPropertyName(i);
            Object value = so.getProperty(i);
            // Property elements get no xsi:type attribute here, whereas ksoap2 by default writes
            // one on each property.
            sb.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
    }

    private static Object parseResponse(byte[] reply, int status) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            doc = b.parse(new ByteArrayInputStream(reply));
        } catch (Exception e) {
            String text = new String(reply, StandardCharsets.UTF_8);
            throw new IOException("Invalid SOAP response (HTTP " + status + "): "
                    + (text.length() > 200 ? text.substring(0, 200) : text), e);
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("Invalid SOAP response: no Body element");
        }
        Element content = firstChild(body, null);
        if (content == null) {
            return null;
        }
        if ("Fault".equals(content.getLocalName())) {
            Element fs = firstChild(content, "faultstring");
            throw new IOException("SOAP Fault: " + (fs != null ? fs.getTextContent() : content.getTextContent()));
        }
        return toObject(content);
    }

    /** A SoapPrimitive for an element holding only text, else a SoapObject of its child elements. */
    private static Object toObject(Element e) {
        if (firstChild(e, null) == null) {
            // Type attributes are not read, so every text-only element becomes a SoapPrimitive;
            // ksoap2 turns elements typed with its mapped xsd types, such as int or string, into
            // plain Java values.
            return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
        }
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                so.addProperty(n.getLocalName(), toObject((Element) n));
            }
        }
        return so;
    }

    /** The first child element with this local name (any local name when null). */
    private static Element firstChild(Element parent, String localName) {
        NodeList kids = parent.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node n = kids.item(i);
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
