/*
 * Lets the user choose how to sign in to Google Reader before the import: through a Google account
 * on the device, or with a typed username and password. onCreate inflates the login layout and
 * wires up the header. Each onResume refills the account spinner and rebinds both login buttons.
 * Each button stores its choice in GReaderActivity through its static init and then starts that
 * activity, which does the actual sign-in.
 */
package com.torvenex.android.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvenex.android.activity.flurry.FlurryActivity;
import com.torvenex.android.header.ActionBar;
import com.torvenex.android.header.Header;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.LOG;
import com.torvenex.android.view.Dialogs;
import com.torvenex.external.R;

public class GReaderLoginActivity extends FlurryActivity
{

    /**
     * These hold the EditText Editable buffers rather than copies, so toString in the click
     * handler reads whatever text is in the fields at click time.
     */
    private Editable editUsername;
    private Editable editPassword;
    private Spinner spinnerGoogleAccounts;
    private View view;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.backup_restore_layout);
        
        int layoutID = R.layout.greader_login_layout;
        view = AndroidUtil.inflateLayout(this, view, layoutID);
        
        setContentView(view);
         
        Header.wireUp(view, this, "Import", "", "Reader/Listen", true);
        new ActionBar(view, null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        spinnerGoogleAccounts = (Spinner) view.findViewById(R.id.SpinnerGoogleAccounts);
        
        EditText editUsername = (EditText) view.findViewById(R.id.EditTextUsername);                                
        this.editUsername = editUsername.getText();
        
        EditText editPassword = (EditText) view.findViewById(R.id.EditTextPassword);
        this.editPassword = editPassword.getText();
                
        ArrayAdapter<String> adapterGoogleAccounts = null;
        
        try
        {
            // The names come back in the same order as GReaderUtil.getAccounts, so a spinner
            // position can later index into that array.
            String[] accounts = GReaderUtil.getAccountNames(this.getBaseContext());
            
            adapterGoogleAccounts = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, accounts);
            adapterGoogleAccounts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        catch(Throwable t1)
        {
            LOG.e(this, t1.toString());
            Dialogs.showException(this, new Exception("Get account failure"), false);
            adapterGoogleAccounts = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{});
            adapterGoogleAccounts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        finally
        {
            spinnerGoogleAccounts.setAdapter(adapterGoogleAccounts);
        }

        setupWidgets(adapterGoogleAccounts.getCount()); 
    }
    
    private void setupWidgets(int accountCount)
    {
        Button buttonAccountLogin = (Button) findViewById(R.id.ButtonLoginAccount);
        Button buttonUsernameLogin = (Button) findViewById(R.id.ButtonLoginUsername);
        
        // With no device accounts, the spinner and the account button are disabled, leaving only
        // the username and password login.
        spinnerGoogleAccounts.setEnabled(accountCount > 0);
        buttonAccountLogin.setEnabled(accountCount > 0);
        
        buttonAccountLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    int index = spinnerGoogleAccounts.getSelectedItemPosition();
                    
                    // The selected spinner position becomes the index GReaderActivity uses to pick
                    // from GReaderUtil.getAccounts. init has to come before startActivity because
                    // the new activity reads these static values.
                    GReaderActivity.init(GReaderLoginActivity.this, "Google Reader Import", index, null, null);
                    
                    startActivity(new Intent(GReaderLoginActivity.this, GReaderActivity.class));
                }
                catch(Exception e)
                {
                    LOG.e(this, e.toString());
                    Dialogs.showMessage(GReaderLoginActivity.this, "Error", "Authentication failed", false);
                }
            }
        });        
        
        buttonUsernameLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {      
                    // Passing ACCOUNT_INDEX_NONE sends GReaderActivity down the username and
                    // password path, using the fields' current text.
                    GReaderActivity.init(GReaderLoginActivity.this, "Google Reader Import", GReaderActivity.ACCOUNT_INDEX_NONE, editUsername.toString(), editPassword.toString());
                
                    startActivity(new Intent(GReaderLoginActivity.this, GReaderActivity.class));
                }
                catch(Exception e)
                {
                    LOG.e(this, e.toString());
                    Dialogs.showMessage(GReaderLoginActivity.this, "Error", "Authentication failed", false);
                }
            }
        });
    }
    
    @Override
    protected String getFlurryDescription()
    {
        return "greader login";
    }

}
