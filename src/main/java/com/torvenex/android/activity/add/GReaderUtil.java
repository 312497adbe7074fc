/*
 * Wraps the Android AccountManager for Google accounts. It lists the accounts and their names, and
 * gets or invalidates the Reader auth token for one of them.
 */
package com.torvenex.android.activity.add;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class GReaderUtil
{
    private static final String ACCOUNT_TYPE_COM_GOOGLE = "com.google";
    private static final String AUTH_TOKEN_TYPE_READER = "reader";
    
    private GReaderUtil()
    {
        
    }
    
    public static Account[] getAccounts(Context context) throws Throwable
    {               
        Account[] accounts = AccountManager.get(context).getAccountsByType
        (ACCOUNT_TYPE_COM_GOOGLE);
        
        return accounts;
    }
    
    public static String[] getAccountNames(Context context) throws Throwable
    {
        Account[] accounts = getAccounts(context);
        
        // Names are copied in the array's own order, so position i here matches accounts[i] from
        // getAccounts as long as the device's accounts do not change between calls. With no
        // accounts, both arrays are empty.
        String[] accountNames = new String[accounts.length];
        
        for(int i = 0; i < accounts.length; ++i)
        {
            accountNames[i] = accounts[i].name;
        }
        
        return accountNames;
    }
    
    public static void invalidateToken(Context context, String authToken) throws Throwable
    {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE_COM_GOOGLE, authToken); 
    }
    
    public static String getToken(Context context, Activity activity, Account account) throws Throwable
    {        
        AccountManager am = AccountManager.get(context);
        
        // Passing the activity lets AccountManager show its own prompt if the user must grant
        // access. getResult then blocks until a token or an error arrives, so this must not run on
        // the main thread.
        AccountManagerFuture<Bundle> blockingFuture = am.getAuthToken(account, AUTH_TOKEN_TYPE_READER, null, activity, null, null);    
        
        Bundle resultBundle = blockingFuture.getResult();
        
        String value = resultBundle.getString(AccountManager.KEY_AUTHTOKEN);
        
        return value;
    }
}
