/*
 * Shows a dialog-themed form for one feed's options and serves both creating a new Channel and
 * editing an existing one. Callers pick the mode through static state with prepareForCreate or
 * prepareForEdit, and onCreate fills the widgets from the edited channel or from a fresh default
 * Channel. The OK button sends the URL to ChannelValidateActivity only when it is new or changed;
 * on success finishValidation range-checks the numeric fields and saveChanges writes the form into
 * channelEdited or a new channelCreated before finishing with RESULT_OK. The static fields outlive
 * the activity, so callers read getChannelCreated or getChannelEdited afterwards and reset
 * everything with cleanUp.
 */
package com.welrifen.activity.feed.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.activity.podcast.ChannelValidateActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelMaxItemIncreaseSortTrigger;
import com.welrifen.core.updater.ItemAddedPostProcessor;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.Dialogs;
import com.welrifen.util.FileUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.filechooser.FileChooserActivity;
import com.welrifen.util.storage.Storage;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;

public class FeedEditActivity extends Activity implements Constants
{
	/**
	 * Values of the static operation field; onCreate and the OK handler test only for
	 * OPERATION_EDIT, so OPERATION_NOT_SET takes the create path.
	 */
	private static final int OPERATION_NOT_SET = -1;
	private static final int OPERATION_CREATE = 0;
	private static final int OPERATION_EDIT   = 1;
	
	
	/**
	 * Keys for onSaveInstanceState and onRestoreInstanceState; only these three widgets are
	 * carried across a state save.
	 */
	private static final String BUNDLE_AUTO_DELETE                 = "autoDelete";
	private static final String BUNDLE_MAX_ENCLOSURES              = "maxEnclosures";
	private static final String BUNDLE_ITEM_IDENTIFIER             = "itemIdentifier";
	
	private CheckBox				maxEnclosuresToDownloadCheckbox;
	private EditText				maxEnclosuresToDownload;
	private CheckBox				maxItemsToFetchCheckbox;
	private EditText				maxItemsToFetch;
	private EditText				nickname;
	private EditText				rssUrlText;
	private EditText				username;
	private EditText				password;
	private Spinner					spinnerAutoDelete;
	private Spinner                 spinnerItemIdentifier;
	private Spinner                 spinnerItemSortOrder;
	/**
	 * Shows either the real path held in feedStorageDirectoryHidden or "[Default]" when that path
	 * is the channel's default directory.
	 */
	private TextView                feedStorageDirectory;
	/**
	 * Holds the actual storage path that saveChanges reads; the visible label is derived from it
	 * by getStorageDirectoryForDisplay.
	 */
	private TextView                feedStorageDirectoryHidden;
	private TextView                customThumbnailFilename;
	private Button                  buttonEditFeedStorageDirectory;
	private Button                  buttonUseDefaultFeedStorageDirectory;
	private CheckBox                pinExpired;
	private CheckBox                makeFilenamesUnique;
	private CheckBox                fullFetch;
	/**
	 * Static so the caller can read it after the activity finishes; set only by saveChanges in
	 * create mode and cleared by prepareForCreate and cleanUp.
	 */
	private static						Channel	channelCreated			= null;
	/**
	 * The caller's own Channel object; saveChanges changes it in place, so the caller sees the
	 * edits without a copy being returned.
	 */
	private static						Channel	channelEdited			= null;
	private static int                  operation               = OPERATION_NOT_SET;
	/**
	 * Count onItemSelected callbacks so the first one, delivered for the initial selection, shows
	 * no notice.
	 */
	protected                           int      sortOrderHackCounter = 0;
	protected                           int      itemIdentifierHackCounter = 0;
	
	/**
	 * Must run before the activity starts for a new feed; it clears any channel left over from an
	 * earlier creation.
	 */
	public static void prepareForCreate() 
	{
		operation = OPERATION_CREATE;
		channelCreated = null;
	}
	
	/**
	 * Must run before the activity starts for an edit; onCreate dereferences editChannel without a
	 * null check.
	 */
	public static void prepareForEdit(Channel editChannel)
	{
		operation = OPERATION_EDIT;
		channelEdited = editChannel;
	}
	
	/**
	 * Returns the shared state to its initial values once the caller has read the result.
	 */
	public static void cleanUp()
	{
		operation = OPERATION_NOT_SET;
		channelCreated = null;
		channelEdited = null;
	}
	
	public static Channel getChannelCreated()
	{
		return channelCreated;
	}

	public static Channel getChannelEdited()
	{
		return channelEdited;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When this returns true, setup stops before any layout is inflated or field is bound.
		if ( WelriFenUtil.forceRootActivity(this) )
			return;

		Themes.Misc.applyDialogTheme(this);
		setTitle("Feed options");

		View view = AndroidUtil.inflateLayout(this, null, R.layout.feed_edit);
		setContentView(view);
		
		// Wires the help buttons inside the inflated view before the widgets below are looked up.
		FeedEditHelpButtons helpButtons = new FeedEditHelpButtons();
		helpButtons.wireUp(view);

		maxEnclosuresToDownload = (EditText)findViewById(R.id.EditTextMaxEnclosuresToDownload);
		maxEnclosuresToDownloadCheckbox = (CheckBox)findViewById(R.id.CheckBoxMaxEnclosuresToDownloadGlobal);
		maxEnclosuresToDownloadCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				maxEnclosuresToDownload.setEnabled(!isChecked);
			}
			
		});
		// Labels the checkbox with the global value it stands for; checking it disables the field
		// because saveChanges then stores -1, meaning use the global setting.
		maxEnclosuresToDownloadCheckbox.setText("Global: " + String.valueOf(GlobalFeedOptions.getInstance().getMaxEnclosuresToDownload()));

		maxItemsToFetch = (EditText)findViewById(R.id.EditTextMaxEpisodesToFetch);
		maxItemsToFetchCheckbox = (CheckBox)findViewById(R.id.CheckBoxMaxItemsGlobal);
		maxItemsToFetchCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				maxItemsToFetch.setEnabled(!isChecked);
			}
			
		});
		maxItemsToFetchCheckbox.setText("Global: " + String.valueOf(GlobalFeedOptions.getInstance().getMaxItemsToFetch()));
		
		rssUrlText = (EditText)findViewById(R.id.rss_url);
		username = (EditText)findViewById(R.id.EditTextUsername);
		password = (EditText)findViewById(R.id.EditTextPassword);
		nickname = (EditText)findViewById(R.id.EditTextNickname);
		spinnerAutoDelete = (Spinner)findViewById(R.id.SpinnerAutoDelete);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.auto_delete, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		spinnerAutoDelete.setAdapter(adapter);

		ArrayAdapter<CharSequence> adapterGlobalAutoDeletePolicies = ArrayAdapter.createFromResource(this, R.array.global_feed_option_auto_delete_policy, android.R.layout.simple_spinner_item);
		// The global policy number is used directly as an index into the global policy array to
		// build the label text.
		String autoDeleteExtra = "  Global: " + adapterGlobalAutoDeletePolicies.getItem( GlobalFeedOptions.getInstance().getAutoDeletePolicy() );
		TextView textViewAutoDeleteGlobal = (TextView)findViewById(R.id.TextViewAutoDeleteGlobal);
		textViewAutoDeleteGlobal.setText(autoDeleteExtra);

		spinnerItemIdentifier = (Spinner)findViewById(R.id.SpinnerItemIdentifier);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.item_identifier, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		spinnerItemIdentifier.setAdapter(adapter2);
		
		spinnerItemSortOrder = (Spinner)findViewById(R.id.SpinnerItemSortOrder);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.item_sort_order, android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		spinnerItemSortOrder.setAdapter(adapter3);
		
		ArrayAdapter<CharSequence> adapterGlobalItemSortOrder = ArrayAdapter.createFromResource(this, R.array.global_feed_option_item_sort_order, android.R.layout.simple_spinner_item);
		String itemSortOrderExtra = "  Global: " + adapterGlobalItemSortOrder.getItem( GlobalFeedOptions.getInstance().getItemSortOrder() );
		TextView textViewItemSortOrderGlobal = (TextView)findViewById(R.id.TextViewItemSortOrderGlobal);
		textViewItemSortOrderGlobal.setText(itemSortOrderExtra);
		
		pinExpired = (CheckBox)findViewById(R.id.CheckBoxPinExpired);
		makeFilenamesUnique = (CheckBox)findViewById(R.id.CheckBoxMakeFilenamesUnique);
		fullFetch = (CheckBox)findViewById(R.id.CheckBoxFullFetch);
		feedStorageDirectoryHidden = (TextView)findViewById(R.id.TextViewFeedStorageDirectoryHidden);
		feedStorageDirectory = (TextView)findViewById(R.id.TextViewFeedStorageDirectory);
		customThumbnailFilename = (TextView)findViewById(R.id.TextViewCustomThumbnailFilename);
		
		buttonEditFeedStorageDirectory = (Button)findViewById(R.id.buttonEditFeedStorageDirectory);
		buttonUseDefaultFeedStorageDirectory = (Button)findViewById(R.id.buttonUseDefaultFeedStorageDirectory);

		if ( operation == OPERATION_EDIT )
		{
			// Virtual channels keep their URL fixed, so the field is disabled for them.
			rssUrlText.setEnabled(!channelEdited.isVirtual());
			
			rssUrlText.setText(channelEdited.getUrl());
			maxEnclosuresToDownload.setText(String.valueOf(channelEdited.getMaxEnclosuresToDownload()));
			// A stored -1 means the global value applies, so the checkbox is ticked; the text
			// field is still filled from the mapped getter above.
			maxEnclosuresToDownloadCheckbox.setChecked(channelEdited.getMaxEnclosuresToDownloadNoMapping() == -1);
			maxItemsToFetch.setText(String.valueOf(channelEdited.getMaxItemsToFetch()));
			maxItemsToFetchCheckbox.setChecked(channelEdited.getMaxItemsToFetchNoMapping() == -1);
			username.setText(channelEdited.getUsername());
			password.setText(channelEdited.getPassword());
			nickname.setText(channelEdited.getNickname());
			// Spinner position is policy plus one, so a stored -1 selects position 0 and a stored
			// 0 selects position 1.
			spinnerAutoDelete.setSelection(channelEdited.getAutoDeletePolicyNoMapping()+1);
			// The item identifier maps straight to the spinner position with no offset.
			spinnerItemIdentifier.setSelection(channelEdited.getItemIdentifier());
			spinnerItemSortOrder.setSelection(channelEdited.getItemSortOrderNoMapping()+1);
			pinExpired.setChecked(channelEdited.isKeepPinned());
			makeFilenamesUnique.setChecked(channelEdited.isMakeFilenamesUnique());
			fullFetch.setChecked(channelEdited.isFullFetch());
			feedStorageDirectoryHidden.setText(channelEdited.getImage().getEnclosureDirectory());
			feedStorageDirectory.setText( this.getStorageDirectoryForDisplay(feedStorageDirectoryHidden) );
			customThumbnailFilename.setText(channelEdited.getImage().getCustomImageFilename());
			
			buttonEditFeedStorageDirectory.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					Intent intent = new Intent(FeedEditActivity.this, FileChooserActivity.class);
					// Starts the chooser in the current directory when it exists, otherwise in the
					// shared episode enclosure directory; request code 11 brings the pick back to
					// onActivityResult.
					intent.putExtra("START_PATH", new File(channelEdited.getImage().getEnclosureDirectory()).exists() ? channelEdited.getImage().getEnclosureDirectory() : Storage.getStorageDirectoryEpisodeEnclosures());
					FeedEditActivity.this.startActivityForResult(intent, 11);
				}
			});
			buttonUseDefaultFeedStorageDirectory.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Resets the hidden path to the default, which makes the visible label read
					// "[Default]".
					feedStorageDirectoryHidden.setText(channelEdited.getImage().getDefaultEnclosureDirectory());
					feedStorageDirectory.setText( FeedEditActivity.this.getStorageDirectoryForDisplay(feedStorageDirectoryHidden) );
				}
			});
		}
		else
		{
			// A fresh Channel supplies the default values so a new feed's form starts from the
			// same settings a Channel gets by default.
			Channel dummyChannel = new Channel();
			
			maxEnclosuresToDownload.setText(String.valueOf(dummyChannel.getMaxEnclosuresToDownload()));
			maxEnclosuresToDownloadCheckbox.setChecked(dummyChannel.getMaxEnclosuresToDownloadNoMapping() == -1);
			maxItemsToFetch.setText(String.valueOf(dummyChannel.getMaxItemsToFetch()));
			maxItemsToFetchCheckbox.setChecked(dummyChannel.getMaxItemsToFetchNoMapping() == -1);
			spinnerAutoDelete.setSelection(dummyChannel.getAutoDeletePolicyNoMapping()+1);
			spinnerItemIdentifier.setSelection(dummyChannel.getItemIdentifier());
			// Same +1 offset as the edit branch, so a new channel's default sort order maps to
			// its matching spinner position.
			spinnerItemSortOrder.setSelection(dummyChannel.getItemSortOrderNoMapping()+1); //this code is strange - because the delta between what the channel has and the layout are different
			// Placeholder text only; saveChanges in create mode never reads the storage directory
			// fields.
			feedStorageDirectoryHidden.setText("Does not exist, but it will after the feed is created");
			customThumbnailFilename.setText("Does not exist, but it will after the feed is created");
			// A new feed has no storage directory yet, so both directory buttons only show a
			// notice.
			buttonEditFeedStorageDirectory.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					Dialogs.showMessage(FeedEditActivity.this, "Notice", "It is not possible to change the storage directory until after the feed is created.  After creating the feed you can edit the feed options and then make modifications to the storage directory", false);
				}
			});
			buttonUseDefaultFeedStorageDirectory.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Dialogs.showMessage(FeedEditActivity.this, "Notice", "It is not possible to change the storage directory until after the feed is created.  After creating the feed you can edit the feed options and then make modifications to the storage directory", false);
				}
			});
		}
		
		spinnerItemSortOrder.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,	long arg3)
			{
				// hack to fix a defect in the android api
				if ( ( FeedEditActivity.this.sortOrderHackCounter >= 1 ) && ( channelEdited != null ) && 
					 ( channelEdited.isVirtual() ) )
					Dialogs.showMessage(FeedEditActivity.this, "Notice", 
							"Virtual feeds are sorted by filename rather than by date", false);
				// Incremented after the check, so the first callback never shows the notice while
				// later picks on a virtual feed do.
				FeedEditActivity.this.sortOrderHackCounter++;	
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		spinnerItemIdentifier.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,	long arg3)
			{
				// hack to fix a defect in the android api
				if ( ( FeedEditActivity.this.itemIdentifierHackCounter >= 1 ) && ( channelEdited != null ) && 
					 ( channelEdited.isVirtual() ) )
					Dialogs.showMessage(FeedEditActivity.this, "Notice", 
							"Virtual feeds always use the filename for the identifier.  This setting will be ignored.", false);
				// Same counting as the sort-order listener, kept in its own counter because each
				// spinner delivers its own first callback.
				FeedEditActivity.this.itemIdentifierHackCounter++;
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Runs last so the OK handler sees fields that are already filled.
		setupButtons();
	}
	
	/**
	 * Needs channelEdited to be non-null, so it is only called on edit paths. Trailing slashes are
	 * stripped from both sides before comparing, so "a/b/" and "a/b" both give "[Default]";
	 * otherwise the text is returned unchanged.
	 */
	private String getStorageDirectoryForDisplay(TextView textView)
	{
		String enclosureDirectory = FileUtil.removeTrailingSlashes(channelEdited.getImage().getDefaultEnclosureDirectory());
		String enclosureDirectoryDisplayed = FileUtil.removeTrailingSlashes(textView.getText().toString());
		return enclosureDirectory.equals(enclosureDirectoryDisplayed) ? "[Default]" : textView.getText().toString();
	}
	
	private void setupButtons()
	{
		Button okButton = (Button) findViewById(R.id.buttonOk);
		Button okCancel = (Button) findViewById(R.id.buttonCancel);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Stays false in create mode, so a new feed is always validated.
				boolean urlStayedTheSame = false;
				
				if ( operation == OPERATION_EDIT )
				{
					// Exact string comparison; any change, even in letter case, triggers
					// validation.
					if ( channelEdited.getUrl().equals(rssUrlText.getText().toString()) )
						urlStayedTheSame = true;
				}
				
				// only validate if the url changed
				if ( urlStayedTheSame )
				{
					LOG.i(this, "Skipping feed validation because url is the same");
					FeedEditActivity.this.finishValidation();
				}
				else
				{
					LOG.i(this, "Validating feed because url is different");

					if ( shouldAddHttp( rssUrlText.getText().toString() ) )
					{
						new AlertDialog.Builder(FeedEditActivity.this)
						.setTitle("Feed URL")
						.setMessage("Feed URLs almost always begin with http:// - would you like us to add that for you?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								rssUrlText.setText("http://" + rssUrlText.getText().toString()); 
								validateFeed();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								validateFeed();
							}
						})
						.show();
					}
					else
					{
						FeedEditActivity.this.validateFeed();
					}
				}
			}
		});
		okCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Nothing is saved on cancel; edits made in the form are discarded.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	/**
	 * Only URL and credentials are copied into a temporary Channel, so validation never touches
	 * channelEdited. Request code 10 routes the outcome to onActivityResult.
	 */
	private void validateFeed()
	{
		Intent i = new Intent(this, ChannelValidateActivity.class);
		Channel tmpChannel = new Channel();

		tmpChannel.setUrl(rssUrlText.getText().toString());
		tmpChannel.setUsername(username.getText().toString());
		tmpChannel.setPassword(password.getText().toString());
		// The flag is true only when editing a virtual channel, and false in create mode.
		ChannelValidateActivity.init(tmpChannel, channelEdited != null && channelEdited.isVirtual());
		startActivityForResult(i, 10);
	}
	
	public boolean shouldAddHttp(String text)
	{
		return ( !text.toUpperCase().startsWith("http://".toUpperCase()) && 
				 !text.toUpperCase().startsWith("https://".toUpperCase()) );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{
		// A failed or cancelled validation leaves the form open for correction.
		case 10:
			if ( resultCode == RESULT_OK )
				finishValidation();
			//else - ignore error
			break;
		case 11: 
			if (resultCode == RESULT_OK) {
				// The chooser returns the chosen path under the SELECTED_PATH extra.
				String newDir = (String) data.getExtras().get("SELECTED_PATH");
				// The path gets a trailing separator before the in-use check, and the channel
				// being edited is passed along with it.
				boolean inUse = RssManager.isDirectoryUsedByFeed(newDir + File.separator, channelEdited);
				if (inUse) {
					Dialogs.showMessage(this, "Error", "This directory is already in use by another feed", false);
				} else {
					this.feedStorageDirectoryHidden.setText(newDir);
					this.feedStorageDirectory.setText( this.getStorageDirectoryForDisplay(feedStorageDirectoryHidden) );
					Toast.makeText(this, "Selected : "+newDir, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	/**
	 * Both fields are checked even when their global checkbox is ticked, because saveChanges
	 * parses both texts. The && stops at the first failure, so only one error dialog appears; on
	 * failure the activity stays open.
	 */
	private void finishValidation()
	{
		String maxEnclosures = maxEnclosuresToDownload.getText().toString();
		String maxItems = maxItemsToFetch.getText().toString();
		
		if ( validateMaxEnclosures( this, maxEnclosures ) && validateMaxItems( this, maxItems ) )
		{
			saveChanges();
			
			setResult(RESULT_OK);
			finish();
		}
	}

	private void saveChanges()
	{
		String newChannelUrl = rssUrlText.getText().toString();
		
		if ( operation == OPERATION_EDIT )
		{
			// Read before the setter below so the sort trigger can compare the old and new fetch
			// limits.
			int oldMaxItemsToFetch = channelEdited.getMaxItemsToFetchNoMapping();
			int newMaxItemsToFetch = Integer.parseInt(maxItemsToFetch.getText().toString());
			channelEdited.setMaxItemsToFetch(maxItemsToFetchCheckbox.isChecked() ? -1 : newMaxItemsToFetch);
			int newMaxEnclosuresToDownload = Integer.parseInt(maxEnclosuresToDownload.getText().toString());
			channelEdited.setMaxEnclosuresToDownload(maxEnclosuresToDownloadCheckbox.isChecked() ? -1 : newMaxEnclosuresToDownload);
			channelEdited.setUsername(username.getText().toString());
			channelEdited.setPassword(password.getText().toString());
			channelEdited.setNickname(nickname.getText().toString());
			// The selection is mapped through the auto-delete values array rather than by
			// position.
			int autoDeleteSelectedIndex = AndroidUtil.getSelectedStringItemIndex(getResources(), R.array.auto_delete_values, spinnerAutoDelete);
			channelEdited.setAutoDeletePolicy(autoDeleteSelectedIndex);
			channelEdited.setRetainExpired(pinExpired.isChecked());
			channelEdited.setMakeFilenamesUnique(makeFilenamesUnique.isChecked());
			int itemSortOrderSelectedIndex = AndroidUtil.getSelectedStringItemIndex(getResources(), R.array.item_sort_order_values, spinnerItemSortOrder);
			channelEdited.setItemSortOrder(itemSortOrderSelectedIndex);
			
			// Compares the raw old and new limits, so a change to or from -1 (global) is seen as
			// well.
			ChannelMaxItemIncreaseSortTrigger.triggerSortForIncreasedFetchCount(channelEdited, oldMaxItemsToFetch, channelEdited.getMaxItemsToFetchNoMapping());
			// Queues a post-processor on the channel, which runs on its next update.
			channelEdited.getUpdatePostProcessors().addPostProcessor(new ItemAddedPostProcessor());
			
			channelEdited.setItemIdentifier(spinnerItemIdentifier.getSelectedItemPosition());
			if ( fullFetch.isChecked() &&
				 !channelEdited.isFullFetch() ) // if changing from not fullfetch to fullfetch then remove everything to make sure that we get everything the next time we update
				channelEdited.getItems().clear();
			channelEdited.setFullFetch( fullFetch.isChecked() );
			
			// A new URL replaces the feed's items, so the old ones are cleared.
			if ( !channelEdited.getUrl().equals(newChannelUrl) )
			{
				channelEdited.setUrl(rssUrlText.getText().toString());
				channelEdited.getItems().clear();
			}
			
			// An exact match with the default stores an empty custom directory; any other path is
			// stored without trailing slashes.
			channelEdited.getImage().setCustomEnclosureDirectory( channelEdited.getImage().getDefaultEnclosureDirectory().equals(feedStorageDirectoryHidden.getText().toString()) ? "" : FileUtil.removeTrailingSlashes(feedStorageDirectoryHidden.getText().toString()) );
			// Together with clearing the image URL, makes the next update fetch the feed and its
			// image again.
			channelEdited.resetLastModified();

			channelEdited.getImage().setImageUrl("");
			
			Toast.makeText(this, "Feed saved", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Built from the URL in the form; the caller picks it up through getChannelCreated
			// after RESULT_OK.
			channelCreated = new Channel(newChannelUrl);
			channelCreated.setMaxEnclosuresToDownload(maxEnclosuresToDownloadCheckbox.isChecked() ? -1 : Integer.parseInt(maxEnclosuresToDownload.getText().toString()));
			channelCreated.setMaxItemsToFetch(maxItemsToFetchCheckbox.isChecked() ? -1 : Integer.parseInt(maxItemsToFetch.getText().toString()));
			channelCreated.setUsername(username.getText().toString());
			channelCreated.setPassword(password.getText().toString());
			channelCreated.setNickname(nickname.getText().toString());
			// Undoes the +1 spinner offset used in onCreate: position 0 stores -1 and position 1
			// stores 0.
			channelCreated.setAutoDeletePolicy(spinnerAutoDelete.getSelectedItemPosition() - 1);
			channelCreated.setItemSortOrder(spinnerItemSortOrder.getSelectedItemPosition() - 1);
			channelCreated.setItemIdentifier(spinnerItemIdentifier.getSelectedItemPosition());
			channelCreated.setRetainExpired(pinExpired.isChecked());
			channelCreated.setMakeFilenamesUnique(makeFilenamesUnique.isChecked());
			channelCreated.setFullFetch( fullFetch.isChecked() );
			channelCreated.setJustCreated();
		}
	}

	/**
	 * Accepts 0 through 1000 inclusive, so zero downloads is allowed.
	 */
	public static boolean validateMaxEnclosures(Activity activity, String enclosures)
	{
		return validateInteger(activity, "Max number of downloads", enclosures, 0, 1000);
	}
	
	/**
	 * Accepts 1 through 1000 inclusive, so at least one episode must be fetched.
	 */
	public static boolean validateMaxItems(Activity activity, String items)
	{
		return validateInteger(activity, "Max number of episodes", items, 1, 1000);
	}
	
	/**
	 * Bounds are inclusive. For the items check, "0" fails the range test and shows "(1 - 1000)",
	 * while an empty or non-numeric text throws NumberFormatException and gets the "must be a
	 * number" dialog; both paths return false.
	 */
	private static boolean validateInteger(Activity activity, String name, String number, int minValue, int maxValue)
	{
		try
		{
			int num = Integer.parseInt(number);
			
			if ( num < minValue || num > maxValue )
			{
				Dialogs.showMessage(activity, "Error", name + " is out of range: " + number + " (" + String.valueOf(minValue) + " - " + String.valueOf(maxValue) + ")", false);
				return false;
			}
			
			return true;
		}
		catch (NumberFormatException e)
		{
			Dialogs.showMessage(activity, "Error", name + " must be a number: " + number, false);
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLE_MAX_ENCLOSURES,              maxEnclosuresToDownload.getText().toString());
		// Saved as position minus one, and onRestoreInstanceState adds the one back, so the
		// spinner returns to the same position.
		outState.putInt(BUNDLE_AUTO_DELETE,                    spinnerAutoDelete.getSelectedItemPosition()-1);
		outState.putInt(BUNDLE_ITEM_IDENTIFIER,                spinnerItemIdentifier.getSelectedItemPosition());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has filled the fields, so these saved values replace the ones loaded
		// from the channel.
		maxEnclosuresToDownload.setText(savedInstanceState.getString(BUNDLE_MAX_ENCLOSURES));
		spinnerAutoDelete.setSelection(savedInstanceState.getInt(BUNDLE_AUTO_DELETE)+1);
		spinnerItemIdentifier.setSelection(savedInstanceState.getInt(BUNDLE_ITEM_IDENTIFIER));
	}

}
