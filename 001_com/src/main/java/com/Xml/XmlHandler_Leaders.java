/*
 * Downloads a leaderboard feed from a URL and builds one LeaderInfo per entry in infoList.
 * parseFromUrl runs a SAX parser on a background thread with this object as content handler.
 * startElement resets the text buffer and creates the object at each entry, and characters gathers
 * text. endElement copies the text into the nickname, points or avatar setter, or at the entry's
 * close records the object and counts it.
 */
package com.Xml;

import com.solnonia.Info;
import com.solnonia.LeaderInfo;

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

public class XmlHandler_Leaders extends XmlHandler
{
	/**
	 * The leader being filled; it is replaced at each opening entry tag.
	 */
	private LeaderInfo currentInfo;
	
	public XmlHandler_Leaders() 
	{
		super();
		infoList = new ArrayList<Info>();
	}

	@Override
	public boolean parseFromUrl(final String feedStr)
	{
		// Reset before the thread starts, so doneParsing reads false until this run ends; infoList
		// is not emptied.
		numItemsParsed = 0;
		doneParsing = false;
		Thread parseThread = new Thread(new Runnable() 
		{
			public void run() {
			    try {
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
			        
			        xr.setContentHandler(XmlHandler_Leaders.this);
			        InputStream in = sourceUrl.openStream();
			        try {
			        	xr.parse(new InputSource(in));
			        } finally {
			        	in.close();
			        }
			       
			        
			        // Reached only on a normal parse; any exception skips it and leaves
			        // doneParsing false.
			        doneParsing = true; // all done parsing 
			    } catch (Exception e) {
			    	System.out.println("XML Pasing Excpetion = " + e);
			    }
			}
		});	
		parseThread.start();
	
		// Returns currentElement as it stands when the thread has just started; it reflects the
		// last tag event seen, not the outcome of this parse.
		return currentElement;
	}
	
	public void startElement(String namespaceURI,String localName,String qName,Attributes atts)	throws SAXException 
	 { 
		currentElement = true;
		currentValue = "";
		
		if(!localName.equals("feed"))
		{	
			// Only an opening entry tag creates a LeaderInfo; the other branches take no action.
			if(localName.equals("entry"))
				currentInfo = new LeaderInfo();
			else if(localName.equals("nickname"));
			else if(localName.equals("all_points_ever_earned"));
			else if(localName.equals("avatar_url"));
		}
	 } 

	 public void endElement(String namespaceURI,String localName,String qName)throws SAXException 
	 { 
		currentElement = false;
		if(!localName.equals("feed"))
		{
			// Names are compared ignoring case here, while startElement matches entry
			// case-sensitively.
			if(localName.equalsIgnoreCase("entry"))
			{
				//end of an entry, increment count and record it
				numItemsParsed++;		
				infoList.add(currentInfo);
			}
			
			else if(localName.equalsIgnoreCase("nickname"))
				currentInfo.setNickName(currentValue);
			else if(localName.equalsIgnoreCase("all_points_ever_earned"))
				currentInfo.setAllPoints(currentValue);
			else if(localName.equalsIgnoreCase("avatar_url"))
				currentInfo.setAvatarUrl(currentValue);
		}
	 } 

	 /**
	  * Appends each text chunk, since SAX may split one element's text across calls.
	  */
	 public void characters(char ch[],int start,int length)throws SAXException 
	 { 
		//gets characters in between start/end tags
		currentValue += new String(ch,start,length);
	 }
}
