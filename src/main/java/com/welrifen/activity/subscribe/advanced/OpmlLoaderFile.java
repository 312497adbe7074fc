/*
 * Loader that treats its url as a local file path, parses that file with OpmlParser and returns
 * the resulting Outline. Parse or I/O errors reach the caller as exceptions.
 */
package com.welrifen.activity.subscribe.advanced;

import android.content.Context;

import com.welrifen.activity.subscribe.OpmlLoaderDefault;
import com.welrifen.core.parsers.OpmlParser;
import com.welrifen.core.parsers.Outline;

import java.io.File;

public class OpmlLoaderFile extends OpmlLoaderDefault
{
	public OpmlLoaderFile(String url) 
	{
		super(url);
	}

	@Override
	public Outline fetchChannel(Context context) throws Exception 
	{
		OpmlParser parser = new OpmlParser();
		Outline outline = parser.parse(new File(url));	
		return outline;
	}
}
