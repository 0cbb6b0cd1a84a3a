/*
 * Downloads a comment feed from a URL and builds one CommentInfo per entry into infoList.
 * parseFromUrl runs a SAX parser on a background thread with this object as content handler.
 * startElement resets the text buffer and creates the object, characters accumulates text, and
 * endElement hands the text to the setter named by the closing tag. At each closing entry it
 * records the object and increments numItemsParsed.
 */
package com.Xml;

import com.solnonia.CommentInfo;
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

public class XmlHandler_CommentPage extends XmlHandler
{
	/**
	 * The comment being filled; it is replaced whenever an entry or comment_id tag opens.
	 */
	private CommentInfo currentInfo;
	
	public XmlHandler_CommentPage() 
	{
		super();
		infoList = new ArrayList<Info>();
	}

	@Override
	public boolean parseFromUrl(final String feedStr)
	{
		// Resetting before the thread starts makes doneParsing read false until this run finishes;
		// earlier entries remain in infoList.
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
			        
			        xr.setContentHandler(XmlHandler_CommentPage.this);
			        InputStream in = sourceUrl.openStream();
			        try {
			        	xr.parse(new InputSource(in));
			        } finally {
			        	in.close();
			        }
			       
			        
			        // Skipped when any exception is thrown, so doneParsing stays false after a
			        // failed download or malformed XML.
			        doneParsing = true; // all done parsing 
			    } catch (Exception e) {
			    	System.out.println("XML Pasing Excpetion = " + e);
			    }
			}
		});	
		parseThread.start();
	
		// Returns currentElement as it stands right after the thread starts: true after an opening
		// tag, false after a closing one, with no link to whether this parse succeeds.
		return currentElement;
	}
	
	public void startElement(String namespaceURI,String localName,String qName,Attributes atts)	throws SAXException 
	 { 
		currentElement = true;
		currentValue = "";
		
		if(!localName.equals("feed"))
		{	
			// An opening comment_id also starts a fresh CommentInfo, so only fields from
			// comment_id onward within an entry reach the object added at the entry's close.
			if(localName.equals("entry"))
				currentInfo = new CommentInfo();
			else if(localName.equals("comment_id"))
				currentInfo = new CommentInfo();
			else if(localName.equals("nickname"));
			else if(localName.equals("comment_text"));
			else if(localName.equals("avatar_url"));
			else if(localName.equals("comment_date"));
		}
	 } 

	 public void endElement(String namespaceURI,String localName,String qName)throws SAXException 
	 { 
		currentElement = false;
		if(!localName.equals("feed"))
		{
			if(localName.equalsIgnoreCase("entry"))
			{
				//end of an entry, increment count and record it
				numItemsParsed++;		
				infoList.add(currentInfo);
			}
			
			else if(localName.equals("comment_id"))
				currentInfo.setCommentId(currentValue);
			else if(localName.equals("nickname"))
				currentInfo.setNickname(currentValue);
			else if(localName.equals("comment_text"))
				currentInfo.setCommentText(currentValue);
			else if(localName.equals("avatar_url"))
				currentInfo.setAvatarUrl(currentValue);
			else if(localName.equals("comment_date"))
				currentInfo.setCommentDate(currentValue);
		}
	 } 

	 /**
	  * Text can arrive in several chunks per element, so it is appended to the buffer emptied by
	  * startElement.
	  */
	 public void characters(char ch[],int start,int length)throws SAXException 
	 { 
		//gets characters in between start/end tags
		currentValue += new String(ch,start,length);
	 }
}
