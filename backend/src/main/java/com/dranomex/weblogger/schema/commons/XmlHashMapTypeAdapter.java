/*
 * Converts between a HashMap of strings and the XmlHashMapType list that JAXB can bind, producing
 * one entry per map pair in each direction.
 */
package com.dranomex.weblogger.schema.commons;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class XmlHashMapTypeAdapter
    extends XmlAdapter<XmlHashMapType, HashMap<String, String>>
{

    public XmlHashMapType marshal(final HashMap<String, String> map)
        throws Exception
    {
        final HashMap<String, String> mapNotNull;
        // A null map marshals to an XmlHashMapType with no entries, rather than to null.
        if (map == null) {
            mapNotNull = new HashMap<>();
        }
        else {
            mapNotNull = map;
        }
        final XmlHashMapType params = new XmlHashMapType();
        // Entries are written in HashMap iteration order, which HashMap does not specify.
        for (final Object javaEntryObj : ((HashMap<?, ?> ) mapNotNull).entrySet()) {
            final Map.Entry<?, ?> javaEntry = ((Map.Entry<?, ?> ) javaEntryObj);
            final XmlHashMapType.Entry entry = new XmlHashMapType.Entry();
            entry.setKey(((String) javaEntry.getKey()));
            entry.setValue(((String) javaEntry.getValue()));
            params.getEntry().add(entry);
        }
        return params;
    }

    public HashMap<String, String> unmarshal(final XmlHashMapType params)
        throws Exception
    {
        final HashMap<String, String> map = new HashMap<>();
        // A null list unmarshals to an empty map, never to null.
        if (params!= null) {
            for (final XmlHashMapType.Entry entry: params.getEntry()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                // If the XML repeats a key, the last entry wins. A missing key attribute becomes a
                // null key, which HashMap accepts.
                map.put(key, value);
            }
        }
        return map;
    }

}
