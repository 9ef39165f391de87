/*
 * Reads the file descriptions from the application object once, in onCreate, and shows them as a
 * list dialog with a single close button.
 */
package com.bratenor.wefi1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

/**
 * Hidden settings' "Files list": a dialog listing the app's inner files with their sizes. Closing
 * it ends the activity.
 */
public class FilesListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<String> files = WeFi.App().getInnerFilesDescAsArr();
		new AlertDialog.Builder(this)
			.setTitle(R.string.filesListDlgTitle)
			.setItems(files.toArray(new String[files.size()]), null)
			.setPositiveButton(R.string.filesListDlgBtn, null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			})
			.show();
	}
}
