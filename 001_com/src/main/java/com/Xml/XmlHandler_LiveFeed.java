/*
 * Downloads a live activity feed from a URL and turns each entry into a LiveFeedInfo appended to
 * infoList. parseFromUrl starts a background SAX parse with this object as content handler.
 * startElement empties the text buffer and begins a new LiveFeedInfo at each entry, and characters
 * accumulates text. endElement dispatches the text by tag name to the matching setter, or at a
 * closing entry stores the object and bumps numItemsParsed. Completion is signalled through
 * doneParsing, which stays false if anything fails.
 */
package com.Xml;

import com.solnonia.Info;
import com.solnonia.LiveFeedInfo;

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

public class XmlHandler_LiveFeed extends XmlHandler
{
	/**
	 * The entry being filled; replaced at each opening entry tag.
	 */
	private LiveFeedInfo currentInfo;
	
	public XmlHandler_LiveFeed() 
	{
		super();
		infoList = new ArrayList<Info>();
	}

	@Override
	public boolean parseFromUrl(final String feedStr)
	{
		// Resetting before the thread starts keeps doneParsing false until this run completes;
		// infoList keeps earlier entries.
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
			        
			        xr.setContentHandler(XmlHandler_LiveFeed.this);
			        InputStream in = sourceUrl.openStream();
			        try {
			        	xr.parse(new InputSource(in));
			        } finally {
			        	in.close();
			        }
			       
			        
			        // Skipped on any exception, so a failed download or malformed feed leaves
			        // doneParsing false.
			        doneParsing = true; // all done parsing 
			    } catch (Exception e) {
			    	System.out.println("XML Pasing Excpetion = " + e);
			    }
			}
		});	
		parseThread.start();

		// Returns currentElement as read right after the thread starts, which tracks the last tag
		// event rather than whether parsing succeeded.
		return currentElement;
	}
	
	public void startElement(String namespaceURI,String localName,String qName,Attributes atts)	throws SAXException 
	 { 
		currentElement = true;
		currentValue = "";
		
		if(!localName.equals("feed"))
		{	
			// Only an opening entry, matched case-sensitively, creates a LiveFeedInfo; the other
			// branches do nothing.
			if(localName.equals("entry"))
				currentInfo = new LiveFeedInfo();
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
			// Tag names below are matched ignoring case, and every setter writes to currentInfo,
			// so field tags must sit inside an entry.
			if(localName.equalsIgnoreCase("entry"))
			{
				//end of an entry, increment count and record it
				numItemsParsed++;		
				infoList.add(currentInfo);
			}
			else if(localName.equalsIgnoreCase("item"))
				currentInfo.setItemNum(currentValue);
			else if(localName.equalsIgnoreCase("feedback_id"))
				currentInfo.setFeedbackId(currentValue);
			else if(localName.equalsIgnoreCase("nickname"))
				currentInfo.setNickname(currentValue);
			else if(localName.equalsIgnoreCase("app_name"))
				currentInfo.setAppName(currentValue);
			else if(localName.equalsIgnoreCase("avatar_url"))
				currentInfo.setAvatarUrl(currentValue);
			else if(localName.equalsIgnoreCase("account_id"))
				currentInfo.setAccountId(currentValue);
			else if(localName.equalsIgnoreCase("install_date"))
				currentInfo.setInstallDate(currentValue);
			else if(localName.equalsIgnoreCase("appid"))
				currentInfo.setAppId(currentValue);
			else if(localName.equalsIgnoreCase("user_liked"))
				currentInfo.setUserLiked(currentValue);
			else if(localName.equalsIgnoreCase("vote"))
				currentInfo.setVote(currentValue);
			else if(localName.equalsIgnoreCase("feedback_text"))
				currentInfo.setFeedbackText(currentValue);
			else if(localName.equalsIgnoreCase("thumbnail_url"))
				currentInfo.setThumbnailUrl(currentValue);
			else if(localName.equalsIgnoreCase("thumbnail_url_large"))
				currentInfo.setThumbnailUrlLarge(currentValue);
			else if(localName.equalsIgnoreCase("all_points_ever_earned"))
				currentInfo.setAllPointsEverEarned(currentValue);
			else if(localName.equalsIgnoreCase("joined_date"))
				currentInfo.setJoinedDate(currentValue);
			else if(localName.equalsIgnoreCase("user_level"))
				currentInfo.setUserLevel(currentValue);
			else if(localName.equalsIgnoreCase("liked"))
				currentInfo.setLiked(currentValue);
			else if(localName.equalsIgnoreCase("comments"))
				currentInfo.setComments(currentValue);
			
		}
	 } 

	 /**
	  * One element's text may arrive in pieces, so each piece is appended to the buffer that
	  * startElement cleared.
	  */
	 public void characters(char ch[],int start,int length)throws SAXException 
	 { 
		//gets characters in between start/end tags
		currentValue += new String(ch,start,length);
	 }
}
