/*
 * Downloads a history feed from a URL and turns each entry into a HistoryInfo appended to
 * infoList. parseFromUrl starts a thread that drives a SAX parser with this object as content
 * handler, so the three callbacks run on that thread. startElement empties the text buffer and
 * opens a new HistoryInfo at each entry, and characters collects text. endElement passes the text
 * to the setter matching the closing tag, or at a closing entry stores the object and counts it.
 * Callers learn the parse finished by polling doneParsing.
 */
package com.Xml;

import com.solnonia.HistoryInfo;
import com.solnonia.Info;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlHandler_History extends XmlHandler
{
	/**
	 * The entry under construction; every field setter writes into it until the closing entry tag
	 * adds it to infoList.
	 */
	private HistoryInfo historyInfo;
	
	public XmlHandler_History()
	{
		infoList = new ArrayList<Info>();
	}
	
	
	// Thread that parses the XML from feed
	public boolean parseFromUrl(final String feedStr)
	{
		// Both fields are reset before the thread runs, so doneParsing stays false until this run
		// completes; infoList keeps what earlier calls added.
		numItemsParsed = 0;
		doneParsing = false;
		Thread parseThread = new Thread(new Runnable() 
		{
			public void run() 
			{
			    try 
			    {
			        /* Get a SAXParser from the SAXPArserFactory. */
			        SAXParserFactory spf = SAXParserFactory.newInstance();
			        SAXParser sp = spf.newSAXParser();
	
			        /* Get the XMLReader of the SAXParser we created. */
			        XMLReader xr = sp.getXMLReader();
			        // external entities are never loaded
			        xr.setEntityResolver(new EntityResolver()
			        {
			        	public InputSource resolveEntity(String publicId, String systemId)
			        	{
			        		return new InputSource(new StringReader(""));
			        	}
			        });
			        /* Apply this handler to the XML-Reader */
			        URL sourceUrl = new URL(feedStr);
			        
			        xr.setContentHandler(XmlHandler_History.this);
			        InputStream in = sourceUrl.openStream();
			        try
			        {
			        	xr.parse(new InputSource(in));
			        }
			        finally
			        {
			        	in.close();
			        }
			        
			        // Only a normal return from parse reaches this; exceptions leave doneParsing
			        // false and are printed below.
			        doneParsing = true; // all done parsing 
			    } 
			    catch (Exception e) 
			    {
			    	System.out.println("XML Pasing Excpetion = " + e);
			    }
			}
		});	
		parseThread.start();
		
		// Returns immediately after starting the thread, before the feed is fetched.
		return true;
	}

	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
	{
		currentElement = true;
		currentValue = "";
		
		if(!localName.equals("feed"))
		{	
			// New objects are created only at an opening entry tag, matched case-sensitively,
			// while endElement ignores case.
			if(localName.equals("entry"))
				historyInfo = new HistoryInfo();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException 
	{
		currentElement = false;
		if(!localName.equals("feed"))
		{
			// Field tags are expected inside an entry, because each setter below writes to
			// historyInfo.
			if(localName.equalsIgnoreCase("entry"))
			{
				numItemsParsed++;
				infoList.add(historyInfo);
			}
			else if(localName.equalsIgnoreCase("item_id"))
				historyInfo.setItemId(currentValue);
			else if(localName.equalsIgnoreCase("item_type"))
				historyInfo.setItemType(currentValue);
			else if(localName.equalsIgnoreCase("thumbnail_url"))
				historyInfo.setThumbnailUrl(currentValue);
			else if(localName.equalsIgnoreCase("item_name"))
				historyInfo.setItemName(currentValue);
			else if(localName.equalsIgnoreCase("item_brand_name"))
				historyInfo.setItemBrandName(currentValue);
			else if(localName.equalsIgnoreCase("item_points"))
				historyInfo.setItemPoints(currentValue);
			else if(localName.equalsIgnoreCase("action_date"))
				historyInfo.setActionDate(currentValue);
			else if(localName.equalsIgnoreCase("rating"))
				historyInfo.setVote(currentValue);
			else if(localName.equalsIgnoreCase("item_action_url"))
				historyInfo.setItemActionUrl(currentValue);
			else if(localName.equalsIgnoreCase("item_custom_message"))
				historyInfo.setItemCustomMessage(currentValue);
			else if(localName.equalsIgnoreCase("item_has_code_payload"))
				historyInfo.setItemHasCodePayload(currentValue);
			else if(localName.equalsIgnoreCase("item_pending"))
				historyInfo.setItemPending(currentValue);
			else if(localName.equalsIgnoreCase("item_pending_time"))
				historyInfo.setItemPendingTime(currentValue);

		}
	}

	/**
	 * Text for one element may come in several calls, so it is appended to the buffer startElement
	 * emptied.
	 */
	@Override
	public void characters(char ch[], int start, int length)throws SAXException 
	{
		//gets characters in between start/end tags
		currentValue += new String(ch,start,length);
	}
}
