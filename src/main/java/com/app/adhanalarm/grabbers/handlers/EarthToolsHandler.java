/*
 * SAX callbacks that pull the text of the localtime, dst, offset and utctime elements into the
 * public fields. startElement opens a fresh builder for those four names and drops it for any
 * other element, characters appends only while a builder is open, and endElement copies the
 * collected text into the matching field and closes the builder again.
 */
package com.app.adhanalarm.grabbers.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EarthToolsHandler extends DefaultHandler {

	public String dst;
	public String localtime;
	public float offset;
	public String utctime;
	
	/**
	 * Non-null only between the start and end of one of the four tracked elements.
	 */
	public StringBuilder builder;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(this.builder != null){
			this.builder.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("localtime")){
			localtime = builder.toString();
			builder = null;
		}
		else if(localName.equalsIgnoreCase("dst")){
			dst = builder.toString();
			builder = null;
		}
		else if(localName.equalsIgnoreCase("offset")){
			try{
				// Text such as "5.5" gives 5.5; text that is not a number sets offset to 0 instead
				// of failing the parse.
				offset = Float.parseFloat(builder.toString());
			}
			catch(NumberFormatException nfe){
				offset = 0;
			}
			builder = null;
		}
		else if(localName.equalsIgnoreCase("utctime")){
			utctime = builder.toString();
			builder = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equalsIgnoreCase("localtime") || localName.equalsIgnoreCase("dst") 
				|| localName.equalsIgnoreCase("offset") || localName.equalsIgnoreCase("utctime")){
			this.builder = new StringBuilder();
		}
		else{
			this.builder = null;
		}
	}
}
