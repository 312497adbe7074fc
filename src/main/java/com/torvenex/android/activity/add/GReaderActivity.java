/*
 * Signs in to Google Reader and turns the user's exported subscriptions into an outline tree. init
 * must run before the activity starts, because fetchChannel reads the account index or the
 * username and password only from the static fields it sets. With an account index, a token for
 * that device account is tried and, on a 401 reply, invalidated and fetched once more. Otherwise a
 * plain username and password login is used.
 */
package com.torvenex.android.activity.add;

import android.accounts.Account;
import android.app.Activity;

import be.lechtitseb.google.reader.api.core.GoogleReader;
import be.lechtitseb.google.reader.api.model.authentication.GoogleCredentials;
import be.lechtitseb.google.reader.api.model.exception.GoogleReaderException;

import com.torvenex.android.util.LOG;
import com.torvenex.rss.parsers.OpmlParser;
import com.torvenex.rss.parsers.Outline;

import java.io.StringReader;

import org.xml.sax.InputSource;

public class GReaderActivity extends DirectoryActivity
{
    private static Activity activity;
    private static int accountIndex;    
    public static int ACCOUNT_INDEX_NONE = -1;
    private static String username, password;
    
    public static void init(Activity activity, String _mainTitle, int accountIndex, String username, String password)
    {
        mainTitle = _mainTitle;
        GReaderActivity.activity = activity;
        GReaderActivity.accountIndex = accountIndex;
        GReaderActivity.username = username;
        GReaderActivity.password = password;
    }

    @Override
    protected Outline fetchChannel(String opmlAsString, Outline _outline) throws Exception
    {     
        // get google reader authorized handle
        GoogleReader googleReader;
        
        try
        {            
            // Any failure while signing in, including an index past the end of the account array,
            // is logged and rethrown as a plain "Authentication failed" exception.
            if(accountIndex != ACCOUNT_INDEX_NONE)
            {
                Account[] accounts = GReaderUtil.getAccounts(activity.getBaseContext());
                Account account = accounts[accountIndex];
                googleReader = loginWithTokenAndRetry(account);
            }
            else
            {
                googleReader = new GoogleReader(username, password);
                googleReader.login();    
            }
            
        }
        catch(Throwable t)
        {
            LOG.e(this, t.toString());
            throw new Exception("Authentication failed");
        }
        
        // download OPML string into document
        String s = googleReader.exportSubscriptionsToOPML();        
                        
        OpmlParser parser = new OpmlParser();
        
        InputSource is = new InputSource(new StringReader(s));
        
        return parser.parse(is);
    }

    private GoogleReader loginWithTokenAndRetry(Account account) throws Throwable
    {   
        GoogleReader googleReader;
        
        try
        {       
            LOG.i(this, "Testing current auth token");
            googleReader = testCurrentToken(account);
        }
        catch(GoogleReaderException ge)
        {
            // Only a 401 found in the exception text triggers the retry. Any other Reader error,
            // or a failure of the second attempt, goes straight to the caller.
            if(ge.toString().contains("401 Unauthorized"))
            {
                LOG.i(this, "Token is unauthorized (401), invalidating token");
                // Invalidating the rejected token makes the getToken call inside the next
                // testCurrentToken return a new one instead of the same value.
                GReaderUtil.invalidateToken(this, GReaderUtil.getToken(activity.getBaseContext(), activity, account));
            
                LOG.i(this, "Testing current auth token");                                        
                googleReader = testCurrentToken(account);
            }
            else
            {
                throw ge;
            }
        }
        
        return googleReader;
    }

    private GoogleReader testCurrentToken(Account account) throws Throwable
    {
        String authToken = GReaderUtil.getToken(activity.getBaseContext(), activity, account);
        GoogleReader googleReader = new GoogleReader(new GoogleCredentials(authToken));
        googleReader.login();
        // Fetching the labels makes an authenticated request, so a rejected token shows up here as
        // an exception rather than later during the export.
        googleReader.getLabels();
        
        return googleReader;
    }

    @Override
    protected String getFlurryDescription()
    {
        return "opml as string";
    }
}
