// Stand-in for the TedPermission library, written for this project.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks for the permissions in EXTRA_PERMISSIONS and hands the answer to the waiting TedPermission.
 */
public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    static TedPermission waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after a recreate the pending request's answer still comes to the new instance
        if (savedInstanceState == null)
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TedPermission ted = waiting;
        waiting = null;
        if (ted != null)
            ted.onResult(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), grantResults);
        finish();
    }
}
