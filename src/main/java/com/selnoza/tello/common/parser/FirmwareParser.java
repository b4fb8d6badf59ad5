/*
 * Reads a firmware description from an XML stream with a pull parser and returns a single
 * FirmwareInfo. The object is created at the document-start event. Each later "release" tag sets
 * its product version, and each "module" tag sets size, md5, module id, module version and then a
 * name taken from the next parser event. When several module tags appear, each overwrites the
 * previous values, so the last one wins.
 */
package com.selnoza.tello.common.parser;

import android.util.Xml;

import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirmwareParser {

    public FirmwareInfo parse(InputStream inputStream) throws IOException, XmlPullParserException {
        FirmwareInfo info = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        // Right after setInput the event is START_DOCUMENT, so info is created before any tag is
        // handled.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    info = new FirmwareInfo();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("release")) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).equals("version")) {
                                // Attributes other than those named are ignored, and a missing
                                // attribute leaves the field at its default.
                                info.productVersion = parser.getAttributeValue(i);
                            }
                        }
                    } else if (parser.getName().equals("module")) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).equals("size")) {
                                // A non-numeric size makes Long.parseLong throw
                                // NumberFormatException, which leaves parse.
                                info.size = Long.parseLong(parser.getAttributeValue(i));
                            } else if (parser.getAttributeName(i).equals("md5")) {
                                info.md5 = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("id")) {
                                info.moduleID = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("version")) {
                                info.moduleVersion = parser.getAttributeValue(i);
                            }
                        }
                        // Steps one event forward to read the text inside the module element. For
                        // an element written as <module ...>name</module>, name receives "name".
                        // The loop's own next() then moves past the following event, the closing
                        // tag, which is ignored anyway.
                        parser.next();
                        info.name = parser.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return info;
    }
}
