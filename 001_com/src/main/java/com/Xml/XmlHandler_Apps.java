/*
 * Downloads an app feed from a URL and turns each entry element into an AppInfo appended to
 * infoList. parseFromUrl starts a background thread that runs a SAX parser with this object as its
 * content handler, so startElement, characters and endElement are called on that thread in
 * document order. startElement empties the text buffer and opens a new AppInfo at each entry,
 * characters appends text, and endElement copies the buffered text into the matching setter. At
 * each closing entry tag it adds the object and bumps the count. The video_ad_provider tag fills
 * the shared ExtVideoHelper.videoPriority list instead of the entry.
 */
package com.Xml;

import com.evdavex.apptrailers.EvdaVexAPI;
import com.evdavex.apptrailers.AppTrailers;
import com.evdavex.apptrailers.ExtVideoHelper;
import com.solnonia.AppInfo;
import com.solnonia.Info;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlHandler_Apps extends XmlHandler
{
	/**
	 * The entry being built; it is replaced at each opening entry tag and every field setter
	 * writes into it until the matching close.
	 */
	private AppInfo currentAppInfo;
	
	public XmlHandler_Apps()
	{
		infoList = new ArrayList<Info>();
	}
	
	
	// Thread that parses the XML from feed
	public boolean parseFromUrl(final String feedStr)
	{
		// Counters and the flag are reset before the thread starts, so a caller polling
		// doneParsing sees false until this run ends; infoList is not cleared, so entries from
		// earlier calls stay in it.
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
			        
			        xr.setContentHandler(XmlHandler_Apps.this);
			        InputStream in = sourceUrl.openStream();
			        try
			        {
			        	xr.parse(new InputSource(in));
			        }
			        finally
			        {
			        	in.close();
			        }
			        
			        // Reached only when parse returns normally; any exception skips this line and
			        // leaves doneParsing false.
			        doneParsing = true; // all done parsing 
			    } 
			    catch (Exception e) 
			    {
			    	// A bad URL, a network error, malformed XML or a non-numeric provider id all
			    	// end here and are only printed.
			    	System.out.println("XML Pasing Excpetion = " + e);
			    }
			}
		});	
		parseThread.start();
		
		// Returns as soon as the thread is started, before any data has been read.
		return true;
	}

	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
	{
		currentElement = true;
		currentValue = "";
		
		// Only an opening entry tag creates a new AppInfo, and that match is case-sensitive, while
		// endElement compares names ignoring case.
		if(!localName.equals("feed"))
		{	
			if(localName.equals("entry"))
				currentAppInfo = new AppInfo();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException 
	{
		currentElement = false;
		if(!localName.equals("feed"))
		{
			// Field tags are expected inside an entry, since every setter below acts on
			// currentAppInfo.
			if(localName.equalsIgnoreCase("entry"))
			{
				numItemsParsed++;
				// The count and the list grow together, so numItemsParsed equals the entries added
				// during this run.
				infoList.add(currentAppInfo);
			}
			else if(localName.equalsIgnoreCase("sponsored"))
				currentAppInfo.setSponsored(currentValue);
			else if(localName.equalsIgnoreCase("price"))
				currentAppInfo.setPrice(currentValue);
			else if(localName.equalsIgnoreCase("click_url"))
				currentAppInfo.setClickUrl(currentValue);
			else if(localName.equalsIgnoreCase("video_url"))
				currentAppInfo.setVideoUrl(currentValue);
			else if(localName.equalsIgnoreCase("video_done_url"))
				currentAppInfo.setVideoDoneUrl(currentValue);
			else if(localName.equalsIgnoreCase("video_progress_url"))
				currentAppInfo.setVideoProgressUrl(currentValue);
			else if(localName.equalsIgnoreCase("thumbnail_url"))
				currentAppInfo.setThumbnailUrl(currentValue);
			else if(localName.equalsIgnoreCase("cat"))
				currentAppInfo.setCategory(currentValue);
			else if(localName.equalsIgnoreCase("app_name"))
				currentAppInfo.setName(currentValue);
			else if(localName.equalsIgnoreCase("description"))
				currentAppInfo.setDescription(currentValue);
			else if(localName.equalsIgnoreCase("app_points")) {
				EvdaVexAPI.logD(AppTrailers.LOGTAG,"POINTS: " + currentValue);
				currentAppInfo.setPoints(currentValue); }
			else if(localName.equalsIgnoreCase("installed"))
				currentAppInfo.setInstalled(currentValue);
			else if(localName.equalsIgnoreCase("app_name_also_liked"))
				currentAppInfo.setNameAlsoLiked(currentValue);
			else if(localName.equalsIgnoreCase("video_ad_done_url"))
				currentAppInfo.setVideoAdDoneUrl(currentValue);
			else if(localName.equalsIgnoreCase("video_ad_provider"))
			{
				// The provider list is shared across parses and filled only while empty, so the
				// first feed carrying this tag fixes the order and later values are ignored; for
				// example "3|1|2" adds 3, 1, 2 in that order.
				if(ExtVideoHelper.videoPriority.size() == 0)
				{
					StringTokenizer strTok = new StringTokenizer(currentValue, "|");
					while(strTok.hasMoreTokens())
					{
						// A token that is not an integer throws NumberFormatException, which
						// aborts the whole parse.
						int provider = Integer.parseInt(strTok.nextToken());
						EvdaVexAPI.logD(AppTrailers.LOGTAG,"adding provider: " + provider);
						ExtVideoHelper.videoPriority.add(provider);
					}
				}
			}
			else if(localName.equalsIgnoreCase("type"))
				currentAppInfo.setType(currentValue);
			else if(localName.equalsIgnoreCase("percent_liked_app"))
				currentAppInfo.setPercentLikedApp(currentValue);
			else if(localName.equalsIgnoreCase("avg_rating"))
				currentAppInfo.setAvgRating(currentValue);
			else if(localName.equalsIgnoreCase("rating_count"))
				currentAppInfo.setRatingCount(currentValue);
			else if(localName.equalsIgnoreCase("points_pending"))
				currentAppInfo.setPending(currentValue);
			else if(localName.equalsIgnoreCase("pending_time"))
				currentAppInfo.setPendingTime(currentValue);
			else if(localName.equalsIgnoreCase("your_last_score")) 
	    		currentAppInfo.setYourLastScore(currentValue);
			else if(localName.equalsIgnoreCase("your_rank_in_engagement")) 
	    		currentAppInfo.setYourRankInEngagement(currentValue);
			else if(localName.equalsIgnoreCase("completed_engagements_today")) 
	    		currentAppInfo.setCompletedEngagementsToday(currentValue);
			else if(localName.equalsIgnoreCase("engagement_name")) 
	    		currentAppInfo.setEngagementName(currentValue);
			else if(localName.equalsIgnoreCase("is_deal")) 
	    		currentAppInfo.setIsDeal(currentValue);

			
		}
	}

	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended to the
	 * buffer that startElement emptied; for a parent with child tags, only text after the last
	 * child's start remains.
	 */
	@Override
	public void characters(char ch[], int start, int length)throws SAXException 
	{
		//gets characters in between start/end tags
		currentValue += new String(ch,start,length);
	}
}
