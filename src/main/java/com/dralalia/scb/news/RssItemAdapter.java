/*
 * Turns a list of RSS items into rows. Each row is inflated fresh from the given layout and filled
 * with the title, the description rendered from HTML, the formatted publish date and the last
 * thumbnail, and the item's link is set as the row's tag. The constructor also builds a section
 * index for the list. Each item's title, or its description when the title is null or empty, maps
 * to that item's position, and the sorted keys become the sections.
 */
package com.dralalia.scb.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.ralmenix.android.os.ImageDownloader;
import com.ralmenix.android.rss.RSSItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RssItemAdapter extends ArrayAdapter<RSSItem> 
{
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	private ArrayList<RSSItem> rssItems;
	private int layout;
	
	/**
	 * Month abbreviation, day, year, then a 12-hour clock time with an AM/PM marker.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
	
	public RssItemAdapter(Context context, int layout, ArrayList<RSSItem> rssItems) 
	{
		super(context, layout, rssItems);
		this.rssItems = rssItems;
		this.layout = layout;
		
		// Fast lookup for indexer section mapping
	    alphaIndexer = new HashMap<String, Integer>();
	    
	    int size = rssItems.size();
		
	    // Scanning from the end lets a lower index overwrite a higher one for the same key. If
	    // items 0 and 3 share a title, the title maps first to 3 and then to 0.
	    for (int i = size - 1; i >= 0; i--) 
	    {
	      RSSItem element = rssItems.get(i);
	      // We store the title (or else the description) and its index.
	      if(element.getTitle() != null && element.getTitle().length() > 0) {
	    	  alphaIndexer.put(element.getTitle(), i);
	      } else if(element.getDescription() != null && element.getDescription().length() > 0) {
	    	  alphaIndexer.put(element.getDescription(), i);
	      }
	    }

	    // Create a list from the set to sort
	    Set<String> keys = alphaIndexer.keySet();
	    Iterator<String> it = keys.iterator();
	    ArrayList<String> keyList = new ArrayList<String>();
	    
	    while(it.hasNext()) 
	    {
	    	String key = it.next();
	    	keyList.add(key.toString());
	    }
	    Collections.sort(keyList);
	    
	    sections = new String[keyList.size()]; // simple conversion to array
	    keyList.toArray(sections);
	    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Get the data item for this position
		RSSItem rssItem = rssItems.get(position);
		// A null item yields no row view at all.
		if (rssItem == null) 
		{
			return null;
		}
		
		// Always inflate a fresh row view
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		convertView = inflater
				.inflate(this.layout, parent, false);
		
		
		if(rssItem != null) {
			
			convertView.setTag(rssItem.getLink());
			
			TextView title = (TextView) convertView.findViewById(R.id.rss_title);
			
			if(title != null && rssItem.getTitle() != null) {
				title.setText(rssItem.getTitle().toString());
			}
			
			TextView body = (TextView) convertView.findViewById(R.id.rss_body);
			
			if(body != null && rssItem.getDescription() != null) {
				body.setText(Html.fromHtml(rssItem.getDescription()));
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.rss_timestamp);
		
			if(timestamp != null && rssItem.getPubDate() != null) {
				timestamp.setText(dateFormat.format(rssItem.getPubDate()));
			}
			
			ImageView image = (ImageView) convertView.findViewById(R.id.rss_image);
			
			if(image != null) {
				// When there are several thumbnails, the last one is used; with three, that is
				// index 2.
				if(rssItem.getThumbnails().size() > 0) {
					
					ImageDownloader.download(rssItem.getThumbnails().get(rssItem.getThumbnails().size() - 1).getUrl().toString(), image);
					
				} else {
					
					// Rows are never reused, so a row hidden here cannot leak its state into
					// another item.
					image.setVisibility(ImageView.GONE);
					
				}
			}
		
		}
		// Return the completed view to render on screen
		return convertView;
	}
	

    /**
     * The section number indexes the sorted keys, and the result is the lowest position holding
     * that key. Every section comes from the map's own keys, so the lookup always finds a value.
     */
    public int getPositionForSection(int section) 
    {
        String letter = sections[section];
    	return alphaIndexer.get(letter);
    }

    public int getSectionForPosition(int position) 
    {
      // Every position reports section 0.
      return 0;
    }
    
	
    public Object[] getSections() 
    {
      return sections;
    }
}
