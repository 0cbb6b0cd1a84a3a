/*
 * Downloads a rewards feed from a URL and builds one RedeemInfo per entry into infoList.
 * parseFromUrl starts a thread that runs a SAX parser with this object as content handler.
 * startElement clears the text buffer and opens a new RedeemInfo at each entry, and characters
 * collects text. endElement hands the text to the setter for the closing tag, or at a closing
 * entry adds the object and counts it. Callers poll doneParsing to learn the parse has completed.
 */
package com.Xml;

import com.solnonia.Info;
import com.solnonia.RedeemInfo;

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

public class XmlHandler_Redeem extends XmlHandler
{
	/**
	 * The reward being filled; replaced at each opening entry tag and written by every field
	 * setter until the entry closes.
	 */
	private RedeemInfo redeemInfo;
	
	public XmlHandler_Redeem()
	{
		infoList = new ArrayList<Info>();
	}
	
	
	// Thread that parses the XML from feed
	public boolean parseFromUrl(final String feedStr)
	{
		// Reset before the thread starts, so doneParsing stays false until this run finishes;
		// infoList is not cleared between calls.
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
			        
			        xr.setContentHandler(XmlHandler_Redeem.this);
			        InputStream in = sourceUrl.openStream();
			        try
			        {
			        	xr.parse(new InputSource(in));
			        }
			        finally
			        {
			        	in.close();
			        }
			        
			        // Reached only when parse returns normally; any exception leaves doneParsing
			        // false and is only printed.
			        doneParsing = true; // all done parsing 
			    } 
			    catch (Exception e) 
			    {
			    	System.out.println("XML Pasing Excpetion = " + e);
			    }
			}
		});	
		parseThread.start();
		
		// Returns right after starting the thread, before any of the feed is read.
		return true;
	}

	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
	{
		currentElement = true;
		currentValue = "";
		
		if(!localName.equals("feed"))
		{	
			// New objects come only from an opening entry tag, matched case-sensitively.
			if(localName.equals("entry"))
				redeemInfo = new RedeemInfo();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException 
	{
		currentElement = false;
		if(!localName.equals("feed"))
		{
			// Only the entry tag ignores case here; the field names below must match exactly, so
			// Description would not reach setDesc.
			if(localName.equalsIgnoreCase("entry"))
			{
				numItemsParsed++;
				infoList.add(redeemInfo);
			}
			else if(localName.equals("image_url"))
				redeemInfo.setImageUrl(currentValue);
			else if(localName.equals("reward_id"))
				redeemInfo.setRewardId(currentValue);
			else if(localName.equals("reward_name"))
				redeemInfo.setRewardName(currentValue);
			else if(localName.equals("reward_brand_name"))
				redeemInfo.setRewardBrandName(currentValue);
			else if(localName.equals("point_value"))
				redeemInfo.setPointValue(currentValue);
			else if(localName.equals("cash_value"))
				redeemInfo.setCashValue(currentValue);
			else if(localName.equals("description"))
				redeemInfo.setDesc(currentValue);
			else if(localName.equals("description_long"))
				redeemInfo.setDescLong(currentValue);
			else if(localName.equals("reward_full_cash_out"))
				redeemInfo.setRewardFullCashOut(currentValue);
			else if(localName.equals("redeem_url"))
				redeemInfo.setRedeemUrl(currentValue);
			else if(localName.equals("gives_redeem_code"))
				redeemInfo.setGivesRedeemCode(currentValue);
			else if(localName.equals("terms"))
				redeemInfo.setTerms(currentValue);
			else if(localName.equals("claim_reward_code_text"))
				redeemInfo.setClaimRewardCodeText(currentValue);
		}
	}

	/**
	 * SAX can split an element's text over several calls, so each chunk is appended to the buffer
	 * that startElement emptied.
	 */
	@Override
	public void characters(char ch[], int start, int length)throws SAXException 
	{
		//gets characters in between start/end tags
		currentValue += new String(ch,start,length);
	}
}
