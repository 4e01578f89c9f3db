/*
 * Shows a photo gallery through a GalleryController built over gallery_container, but only once
 * media access is available. onCreate restores three saved scroll values, then lets
 * PermissionHelper decide whether to build the controller, and hides the permission panel when it
 * is not needed. The panel's two cards lead to a runtime request (code 2456) or to the system
 * app-details screen (code 34), and both return paths build the controller. onSaveInstanceState
 * reads the positions back from the controller, and onDestroy releases it.
 */
package galsavio.love_photos_live_wallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import permission.PermissionHelper;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    // ── Saved scroll positions (may be null on first open) ────────────────────
    private Parcelable gridPosition;
    private Parcelable folderRecyclerViewState;
    /**
     * Stays 0 when there is no saved Bundle or the key is missing, because getInt defaults to 0.
     */
    private int        albumPosition;

    private ArrayList items = new ArrayList();
    private int       spanCount;

    // ── UI ────────────────────────────────────────────────────────────────────
    private ConstraintLayout contentLayout;
    private CardView         permissionCard;
    private CardView         settingsCard;
    /**
     * The prompt panel; it is only ever hidden, never shown again, by the code here.
     */
    private ConstraintLayout permissionLayout;

    // ── Controller ────────────────────────────────────────────────────────────
    private GalleryController controller;

    // ─────────────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Any failure during setup is only printed, so the activity stays open with whatever was
        // set up before the failure.
        try {
            // Back button
            findViewById(R.id.back_button).setOnClickListener(this::finishAfterDelay);

            // Restore saved positions
            if (savedInstanceState != null) {
                // These keys must match those written in onSaveInstanceState; a missing key gives
                // null, and the controller then receives null positions.
                gridPosition            = savedInstanceState.getParcelable("gridPosition");
                folderRecyclerViewState = savedInstanceState.getParcelable("folderRecyclerViewState");
                albumPosition           = savedInstanceState.getInt("albumPosition");
            }

            // Views
            contentLayout    = findViewById(R.id.gallery_container);
            permissionCard   = findViewById(R.id.request_permission_button);
            settingsCard     = findViewById(R.id.open_settings_button);
            permissionLayout = findViewById(R.id.permission_layout);

            // The controller may stay null here; onDestroy checks for that, and
            // onSaveInstanceState's catch absorbs it.
            PermissionHelper.runWithPermission(this, this::createControllerSafely);

            // Check initial permission state
            if (VersionUtils.requiresMediaPermission()) {
                // With only partial access (READ_MEDIA_VISUAL_USER_SELECTED), the panel stays
                // visible so the user can still grant full access.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                    permissionLayout.setVisibility(View.GONE);
                }
            } else {
                // Versions that need no media permission never show the prompt.
                permissionLayout.setVisibility(View.GONE);
            }

            permissionCard.setOnClickListener(this::requestMediaPermission);
            settingsCard.setOnClickListener(this::openAppPermissionSettings);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is null when permission was never granted or creation failed.
        if (controller != null) controller.release();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Back press
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    // ─────────────────────────────────────────────────────────────────────────
    //  Permission result
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result, as from an interrupted request, is ignored; this also keeps the index
        // reads below in range.
        if (grantResults.length == 0) return;

        // 2456 must match requestMediaPermission. grantResults[0] is
        // READ_MEDIA_VISUAL_USER_SELECTED, so partial photo access is enough to build the
        // controller; Android 13 does not know it and answers denied there, so the last entry,
        // READ_MEDIA_IMAGES, is enough too.
        if (requestCode == 2456 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
            // The controller is built on partial access too, but the panel hides only with full
            // READ_MEDIA_IMAGES.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                permissionLayout.setVisibility(View.GONE);
            }
            createController();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Save state
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the controller is null, the first getter throws and the catch leaves only the
        // framework's own state in the Bundle.
        try {
            // Save scroll positions
            if (controller.getGridState() != null) {
                outState.putParcelable("gridPosition", controller.getGridState());
            }
            if (controller.getFolderState() != null) {
                outState.putParcelable("folderRecyclerViewState", controller.getFolderState());
            }
            // Written without a null check because getInt in onCreate falls back to 0 anyway.
            outState.putInt("albumPosition", controller.getAlbumPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  App settings result (return from system settings)
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returning from the settings screen is handled only when the result is RESULT_CANCELED;
        // any other result code exits here.
        if (resultCode != RESULT_CANCELED) return;

        // 34 matches openAppPermissionSettings; the controller is rebuilt only if full image
        // access was granted while in settings.
        if (requestCode == 34) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                permissionLayout.setVisibility(View.GONE);
                createController();
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Controller creation
    // ─────────────────────────────────────────────────────────────────────────

    /** Creates the controller, logging any failure. */
    private void createControllerSafely() {
        try {
            createController();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the values restored in onCreate, so a controller built after a later grant still starts
     * from the saved scroll state.
     */
    private void createController() {
        controller = new GalleryController(
                contentLayout,
                gridPosition,
                folderRecyclerViewState,
                albumPosition,
                spanCount,
                this);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Back with 100ms delay
    // ─────────────────────────────────────────────────────────────────────────

    private void finishAfterDelay(View v) {
        // new Handler() binds to the calling thread's looper, which is the main thread for a click
        // listener, so finish runs there 100 ms after the tap.
        new Handler().postDelayed(this::finish, 100L);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Permission buttons
    // ─────────────────────────────────────────────────────────────────────────

    private void requestMediaPermission(View v) {
        // The order matters: onRequestPermissionsResult checks the first and the last entry.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                        Manifest.permission.READ_MEDIA_IMAGES
                }, 2456);
    }

    private void openAppPermissionSettings(View v) {
        try {
            // The package URI built from getPackageName selects this app's details page, and
            // request code 34 routes the return to onActivityResult.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 34);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
