/*
 * Preference for picking the storage root, shown as a dialog with a path field, a browse button
 * and a list of detected storage locations. Picking from the file browser or from the list runs
 * setStorageDirectory, which shows the path and a coloured status line. Choices from the list are
 * first checked for existence, writability and the Android/data limitation. Nothing is saved until
 * the dialog closes with the positive button, when the displayed path becomes the persisted value.
 * An empty value stands for the device's default external storage.
 */
package com.welrifen.util.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.filechooser.FileChooserActivity;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;
import java.util.List;

public class StorageChooserPreference extends EditTextPreference implements Constants {
    /**
     * The visible path field; its text, not the preference's own EditText, is what gets saved.
     */
    private TextView editTextStorageDirectory;

    public StorageChooserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);
    }

    @Override
    protected View onCreateDialogView() {
        final View view = AndroidUtil.inflateLayout(getContext(), null, R.layout.preference_file_chooser);
        this.editTextStorageDirectory = (TextView) view.findViewById(R.id.textViewStorageDirectory);
        // getText() is the saved value; when it is empty, the field is blank and the status reads
        // OK, because an empty path is treated as the default root.
        setStorageDirectory(view, getText());
        Button buttonBrowseStorageDirectory = (Button) view.findViewById(R.id.buttonBrowseStorageDirectory);
        buttonBrowseStorageDirectory.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View clickedView) {
               Intent intent = new Intent(getContext(), FileChooserActivity.class);
               // The browser opens at the saved path if it exists, otherwise at /; an empty saved
               // value does not exist as a file, so it also starts at /.
               intent.putExtra("START_PATH", new File(getText()).exists() ? getText() : "/");
               FileChooserActivity.ResultListener resultListener = new FileChooserActivity.ResultListener() {
                    @Override
                    public void onResult(int resultCode, String filePath) {
                        if (resultCode == Activity.RESULT_OK) {
                            setStorageDirectory(view, filePath);
                        }
                    }
               };
               // The result comes back through this static listener, set before the activity
               // starts, rather than through an activity result; only RESULT_OK changes the field.
               FileChooserActivity.setResultListener(resultListener);
               getContext().startActivity(intent);
           }
       });

        StorageDetector detector = new StorageDetector();
        // Rows come in the order the detector builds them: the default root, then mounted cards,
        // then app-specific Android/data folders.
        List<StorageDirectory> values = detector.getExternalSDCardDirectories(getContext());

        final ArrayAdapter<StorageDirectory> adapter = new ArrayAdapter<StorageDirectory>(
        		getContext(), android.R.layout.simple_spinner_item, values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated anew and shows the description plus a live status, so every
                // redraw rechecks the directory on disk.
                View view = AndroidUtil.inflateLayout(getContext(), null, R.layout.storage_directory_row_layout);
                StorageDirectory storageDirectory = getItem(position);
                TextView textViewStorageDirectoryText = (TextView) view.findViewById(R.id.textViewStorageDirectoryText);
                textViewStorageDirectoryText.setText(storageDirectory.getPathDescription());
                TextView textViewStorageDirectoryStatus = (TextView) view.findViewById(R.id.textViewStorageDirectoryStatus);
                textViewStorageDirectoryStatus.setText(storageDirectory.getStatus());
                setStatusColor(textViewStorageDirectoryStatus, storageDirectory);
                return view;
            }
        };
        ListView listView = (ListView) view.findViewById(R.id.listViewStorageDirectories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
                final StorageDirectory storageDirectory = (StorageDirectory) adapterView.getItemAtPosition(position);
                // Checks run in this order: missing directories can be created, read-only ones are
                // refused, Android/data ones need confirmation, and anything else is taken at
                // once.
                if (storageDirectory.exists() == false) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Create directory?").setMessage("That directory does not exist, would you like to create it?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // mkdirs creates the path; on success the list is redrawn so
                                    // the row's status updates, but the directory is not selected.
                                    boolean result = storageDirectory.mkdirs();
                                    if (result) {
                                        Toast.makeText(getContext(), "Success", Toast.LENGTH_SHORT).show();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getContext(), "Unable to create directory at " + storageDirectory.getAbsolutePath(), Toast.LENGTH_LONG).show();
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else if (!storageDirectory.canWrite()) {
                    // Casts the context to Activity, so the dialog must be hosted by one.
                    Dialogs.showMessage((Activity)getContext(), "Read only", "This directory cannot be used, it is read-only.", false);
                } else if (storageDirectory.isLimited()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Potential loss of data?")
                            .setMessage("Android limits the ways applications can use this directory.\n\n" +
                                    "When WelriFen is uninstalled, Android can delete this directory, including all of WelriFen's media files and backups." +
                                    "\n\nAre you sure you want to use this directory?" )
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A path under Android/data never equals the default root, so
                                    // the absolute path is also what getSaveablePath would return.
                                    setStorageDirectory(view, storageDirectory.getAbsolutePath());
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // getSaveablePath turns the default root into an empty string, so choosing it
                    // stores the default setting rather than a fixed path.
                    setStorageDirectory(view, storageDirectory.getSaveablePath());
                }
            }
        });
        view.findViewById(R.id.textViewStorageDirectory).setBackgroundResource(Themes.Adapters.Background.getResource());
		Themes.ListViews.apply(listView);
        // Android 11+ shows the keyboard through the preference's own EditText, which must be in
        // the dialog's window; it stays hidden, the field above is what the user sees.
        if (getEditText().getParent() != null) {
            ((ViewGroup) getEditText().getParent()).removeView(getEditText());
        }
        getEditText().setVisibility(View.GONE);
        ((ViewGroup) view).addView(getEditText());
        return view;
    }

    /**
     * The status is computed from the text actually placed in the field, so an empty path reads
     * OK.
     */
    private void setStorageDirectory(View view, String absolutePath) {
        this.editTextStorageDirectory.setText(absolutePath);
        StorageDirectory dir = new StorageDirectory(this.editTextStorageDirectory.getText().toString());
        TextView textViewStorageDirectoryStatus = (TextView) view.findViewById(R.id.textViewStorageDirectoryWarning);
        textViewStorageDirectoryStatus.setText("Your currently selected directory is: " + dir.getStatus());
        setStatusColor(textViewStorageDirectoryStatus, dir);
    }

    /**
     * Green means OK; orange means any existing Android/data path that is not OK, whether limited
     * or read-only; red covers everything else, such as a missing path.
     */
    void setStatusColor(TextView textViewStorageDirectoryStatus, StorageDirectory dir) {
        if (dir.getStatus().equals(StorageDirectory.STATUS_OK)) {
            textViewStorageDirectoryStatus.setTextColor(Color.parseColor("green"));
        } else if (dir.isLimited() && dir.exists()) {
            textViewStorageDirectoryStatus.setTextColor(Color.parseColor("#FF8800"));
        } else {
            textViewStorageDirectoryStatus.setTextColor(Color.parseColor("red"));
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Saves whatever the visible field shows, so an empty field stores the default
            // setting.
            setText(editTextStorageDirectory.getText().toString());
            // The change listener is told after the value is already saved, and its return value
            // is not used.
            super.callChangeListener(getText());
        }
        // Logged whether or not the dialog was confirmed, and shows the value that is now
        // persisted.
        LOG.i(this, "Saved storage directory: " + getText());
    }
}
