package com.mivorio.dev450419.app527921;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
    /**
     * Read the next text event and advance the XML Pull parser.
     *
     * If the parser is not positioned on an end tag after reading the text, it is advanced
     * to the next tag.
     */
    public static String readTextAndAdvance(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = parser.nextText();

        // nextText normally leaves the parser on the END_TAG; only otherwise is the parser moved
        // to the next tag.
        if (parser.getEventType() != XmlPullParser.END_TAG)
            parser.nextTag();

        return text;
    }

    /**
     * Read and return an attribute from a tag, matching the name case-insensitively.
     *
     * @return The attribute value, or an empty string if the attribute name is null or empty,
     *         or no such attribute exists.
     */
    public static String readAttribute(XmlPullParser parser, String attr) {
        if (attr == null || "".equals(attr))
            return "";

        int count = parser.getAttributeCount();

        for (int i = 0; i < count; i++) {
            // The first case-insensitive match wins, so names that differ only in case return the
            // earliest.
            if (attr.equalsIgnoreCase(parser.getAttributeName(i)))
                return parser.getAttributeValue(i);
        }

        return "";
    }
}
