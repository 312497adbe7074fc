/*
 * Shows a sequence of welcome messages one at a time in a web view, each with up to two buttons.
 * The static list and index are set by init before the activity starts. onCreate inflates the
 * layout and calls displayNextMessage, which each button listener also calls after a click. Once
 * the index passes the end, the activity finishes with RESULT_OK.
 */
package com.torvenex.android.activity.welcome;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torvenex.android.activity.flurry.FlurryActivityNoTheme;
import com.torvenex.android.welrifen.WelriFenUtil;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.StreamUtil;
import com.torvenex.greader.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class WebViewActivity extends FlurryActivityNoTheme
{
	private static Vector<WelcomeMessage> messages = null;
	/**
	 * Index of the message on screen; it starts at -1 so the first increment lands on 0. Being
	 * static, it survives recreation of the activity.
	 */
	private static int currentMessage = -1;

	private View view;
	private Button leftButton = null;
	private Button rightButton = null;
	private WebView webView = null;
	
	public static void init(Vector<WelcomeMessage> messages)
	{
		WebViewActivity.messages = messages;
		currentMessage = -1;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if	(! WelriFenUtil.forceRootActivity(this))
		{
			view = AndroidUtil.inflateLayout(this, view, R.layout.web_view_activity);

			setContentView(view);

			leftButton  = (Button) findViewById(R.id.buttonLeft);
			rightButton = (Button) findViewById(R.id.buttonRight);
			webView     = (WebView) view.findViewById(com.aocate.prestoclient.R.id.TextViewLabel);
			
			webView.setInitialScale(90);
			
			// On recreation the static index still points at the message that was on screen, so it
			// is stepped back one and displayNextMessage shows that message again; index 1 becomes
			// 0, then 1.
			if (savedInstanceState != null)
			{
				currentMessage--;
			}
			displayNextMessage();
		}
	}
	
	protected void displayNextMessage()
	{
		// Display next message; quit if there are no more
		if (++currentMessage >= messages.size())
		{
			// An empty list also ends here on the first call, since the index goes from -1 to 0
			// and 0 >= 0.
			this.setResult(RESULT_OK);
			finish();
		}
		else
		{
			// Grab message element;
			WelcomeMessage message = messages.elementAt(currentMessage);
	
			setTitle(message.getTitle());
			updateWebView(message.getResourceId());
			
			// Left button
			if (message.getLeftButtonListener() != null)
			{
				message.getLeftButtonListener().setActivity(this);
				
				leftButton.setOnClickListener(message.getLeftButtonListener());
				leftButton.setText(message.getLeftButtonListener().getButtonCaption());
			}
			else
			{
				// Nothing here makes a button visible again, so a hidden button stays gone for the
				// later messages.
				leftButton.setVisibility(View.GONE);
			}

			// Right button
			if (message.getRightButtonListener() != null)
			{
				message.getRightButtonListener().setActivity(this);
				
				rightButton.setOnClickListener(message.getRightButtonListener());
				rightButton.setText(message.getRightButtonListener().getButtonCaption());
			}
			else
			{
				rightButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateWebView(int resourceId)
	{
		InputStream is = getResources().openRawResource(resourceId);

		String html;
		try
		{
			html = StreamUtil.toString(is);
		}
		catch (IOException e)
		{
			// If the read fails, the exception text is loaded as the page instead.
			html = "Exception loading resource: " + e.toString();
		}
		
		webView.loadDataWithBaseURL
		(
			null, 
			html,
			"text/html",
			"UTF-8",
			"about:blank"
		);
	}
	
	@Override
	protected String getFlurryDescription()
	{
		return "welcome message";
	}
}
