// Stand-in for the ksoap2 SOAP client library (not served by any registry): writes the SOAP 1.1
// request envelope and reads the reply's result or fault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the result element of the last reply, null when it has none. */
    public Object getResponse() {
        return response;
    }

    public String write() {
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><n0:")
                .append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (Map.Entry<String, Object> p : bodyOut.properties.entrySet()) {
            sb.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        return sb.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads a reply envelope; a SOAP Fault is thrown with its faultstring as message. */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(in)
                .getElementsByTagNameNS("*", "Body").item(0);
        Element reply = firstElement(body);
        if ("Fault".equals(reply.getLocalName())) {
            throw new IOException(reply.getElementsByTagName("faultstring").item(0).getTextContent());
        }
        Element result = firstElement(reply);
        response = result == null ? null : result.getTextContent();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
