/*
 * Runs the fixed set of seven channel diagnostics and condenses their results. runDiagnostics
 * builds the list in a set order, which becomes the row order in the diagnostics dialog;
 * areAllDiagnosesOk reduces it to pass or fail; startDiagnosis posts that work to the main looper
 * and records the outcome on the channel as its diagnosis state.
 */
package com.welrifen.activity.feed.diagnostics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.core.feed.Channel;
import com.welrifen.util.LOG;

import java.util.ArrayList;
import java.util.List;

public class ChannelDiagnostics 
{

	public ChannelDiagnostics()
	{
		
	};

	public static void startDiagnosis(Channel rssChannel )
	{
		final Channel channel = rssChannel;
	
		// The handler is bound to the main looper, so the diagnostics run later on the main thread
		// rather than during this call, whichever thread calls it.
		Handler handlerKickOffDiagnostics = new Handler(Looper.getMainLooper()) 
		{
		    @Override
		    public void handleMessage(Message msg) 
		    {
		        super.handleMessage(msg);

		        List<ChannelDiagnosis> diagnoses = ChannelDiagnostics.runDiagnostics(channel);
		        if( ChannelDiagnostics.areAllDiagnosesOk(diagnoses) )
		        {
		        	channel.setDiagnosisState(Channel.DiagnosisState.OK);
		        }
		        else
		        {
		        	channel.setDiagnosisState(Channel.DiagnosisState.FAILED);
		        }
		        
		    }
		};
		        
		handlerKickOffDiagnostics.sendEmptyMessage(0); 
	};
	
	/**
	 * Stops at the first result that is not OK. An empty list counts as all OK, such as the one
	 * returned for a null channel.
	 */
	public static boolean areAllDiagnosesOk(List<ChannelDiagnosis> diagnoses)
	{
		for(ChannelDiagnosis diagnosis : diagnoses)
		{
			if( diagnosis.result != ChannelDiagnosis.DIAGNOSIS_OK )
			{
				return false;
			};
		};
		
		return true;
	};
	
	public static List<ChannelDiagnosis> runDiagnostics(Channel channel)
	{
		ArrayList<ChannelDiagnosis> results = new ArrayList<ChannelDiagnosis>();
		
		// A null channel yields an empty list instead of throwing.
		if( channel == null )
		{
			LOG.w(ChannelDiagnostics.class,"Diagnostics attempted on null channel");
		}
		else
		{
			results.add( new DuplicateFilenameDiagnostic().run(channel) );
			results.add( new DuplicateTitleDiagnostic().run(channel) );
			results.add( new FeedWithOneItemDiagnostic().run(channel) );
			results.add( new EpisodeSortingDiagnostic().run(channel) );
			results.add( new FeedWithNoGuidsDiagnostic().run(channel) );
			results.add( new FeedWithSomeGuidsDiagnostic().run(channel) );
			results.add( new BlipTvDiagnostic().run(channel) );
			
		};
		
		return results; 
	};
	
}
