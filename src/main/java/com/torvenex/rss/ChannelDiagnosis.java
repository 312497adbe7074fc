/*
 * Holds one check outcome: a result code, a message and a recommendation. startChannelDiagnosis
 * posts an empty message to a handler on the main looper, so every check runs later on the main
 * thread. The channel's diagnosis state is then set to OK only when every check passes, and to
 * FAILED otherwise.
 */
package com.torvenex.rss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class ChannelDiagnosis {
	public static final int DIAGNOSIS_OK = 0;
	public static final int DIAGNOSIS_WARNING = 1;
	
	public int result = DIAGNOSIS_OK;
	public String diagnosis = "";
	public String recommendation = "";
	public ChannelDiagnosis(int result, String diagnosis, String recommendation) {
		this.result = result;
		this.diagnosis = diagnosis;
		this.recommendation = recommendation;
	}
	
	public static void startChannelDiagnosis(final RssChannel rssChannel) {
		// The message's content is ignored; sending it only schedules handleMessage on the main
		// thread.
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				List<ChannelDiagnosis> diganoses = ChannelDiagnostics.runDiagnostics(rssChannel);
				if (ChannelDiagnostics.areAllDiagnosticsOk(diganoses)) {
					rssChannel.setDiagnosisState(RssChannel.DiagnosisState.OK);
				} else {
					rssChannel.setDiagnosisState(RssChannel.DiagnosisState.FAILED);
				}		
			}
		}.sendEmptyMessage(0);
	}	
}
