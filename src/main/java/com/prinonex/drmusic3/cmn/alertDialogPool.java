/*
 * Builds and shows an alert with the given title and body. Its OK button opens url with an
 * ACTION_VIEW intent, and its Cancel button only dismisses the dialog.
 */
package com.prinonex.drmusic3.cmn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prinonex.drmusic3.R;

public class alertDialogPool {

    // 알림 메시지: ok opens the url, cancel closes the dialog
    public static void displayEventAlert(final Context context, String title, String body, final String url) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // url is parsed only when OK is tapped. If no installed app handles the
                        // resulting intent, startActivity throws ActivityNotFoundException.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
