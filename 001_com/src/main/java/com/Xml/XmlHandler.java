/*
 * Base SAX handler for feed parsers: subclasses parse a URL on a background thread into infoList,
 * counting entries and signalling completion through doneParsing.
 */
package com.Xml;

import com.solnonia.Info;

import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlHandler extends DefaultHandler
{
	Boolean currentElement = false;
	String currentValue = null;
	
	public ArrayList<Info> infoList;
	public volatile boolean doneParsing = false;
	public int numItemsParsed = 0;
	public int currentPage = 0;
	
	
	abstract public boolean parseFromUrl(final String feedStr);
}
