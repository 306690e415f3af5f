/*
 * Feeds a fixed time-zone answer through a SAX parser into an EarthToolsHandler and then reads the
 * handler's fields. Only the offset text changes between runs, so one handler can be parsed twice
 * to show that a later non-numeric offset replaces an earlier value with zero. The stray "noise"
 * text between elements must not end up in any field.
 */
package com.app.adhanalarm.grabbers.handlers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reading the time-zone service's answer with a namespace-aware SAX parser, as CityGrabber does.
 */
public class EarthToolsHandlerTest {

    private static void parse(EarthToolsHandler handler, String offset) throws Exception {
        String answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timezone>\n  <offset>" + offset
                + "</offset>\n  <version>1.1</version>\n  noise\n  <localtime>15 Dec 2026 22:50:48</localtime>\n  <utctime>2026-12-15 19:50:48</utctime>\n"
                + "  <dst>Unknown</dst>\n</timezone>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX reports element names through localName, so the handler
        // must recognise elements in that form.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(answer.getBytes("UTF-8")), handler);
    }

    @Test
    public void keepsTheTextOfTheFourTrackedElements() throws Exception {
        EarthToolsHandler handler = new EarthToolsHandler();
        parse(handler, "3");
        // The offset is a number, compared with zero tolerance, so "3" must parse to exactly 3.
        assertEquals(3, handler.offset, 0);
        assertEquals("15 Dec 2026 22:50:48", handler.localtime);
        assertEquals("2026-12-15 19:50:48", handler.utctime);
        assertEquals("Unknown", handler.dst);
    }

    @Test
    public void offsetThatIsNotANumberGivesZero() throws Exception {
        EarthToolsHandler handler = new EarthToolsHandler();
        parse(handler, "3");
        // The second parse reuses the handler whose offset is already 3, so a result of 0 shows
        // that "NA" resets the offset instead of leaving the old value.
        parse(handler, "NA");
        assertEquals(0, handler.offset, 0);
    }
}
