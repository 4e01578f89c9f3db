/*
 * Gates the app's runtime permissions for camera, contacts and storage on Android 6.0 (API 23) and
 * later, and loads the exit page once storage is available. init must run first: it puts the app
 * name into the rationale texts, decides whether runtime checks apply, and sends one batch request
 * (code 34) for the permissions still missing. ensureStorage later asks for storage alone (code
 * 33), showing a custom rationale dialog when the system says one is due. The host activity must
 * forward its permission results to onPermissionResult, which reads the static pendingPermissions
 * and permissionType left by those earlier calls and reports back through GrantCallback.
 */
package galsavio.love_photos_live_wallpaper.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import galsavio.love_photos_live_wallpaper.exitpage.ExitPageLoader;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Set by init to true on API 23 or later; while false, every check passes without asking the
     * user.
     */
    private static boolean runtimeRequired = false;

    /**
     * Which single permission the last code 33 request was for: ensureStorage sets 0 for storage,
     * showRationale also maps 2 to camera and 3 to contacts, and onPermissionResult reads it back
     * to pick the callback and message.
     */
    private static int permissionType;

    private static String appName = "Love Photos Live Wallpaper";

    /**
     * Built from the default app name when the class loads; refreshRationales rebuilds both texts
     * with the name passed to init, and the rebuilt storage text differs from this one.
     */
    private static String storageRationale = "To Use Your Photos in this App, allow " + appName + " to Access Storage";

    private static String cameraRationale = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";


    /**
     * Must run after appName changes, because each rationale string copies the name at the moment
     * it is built.
     */
    private static void refreshRationales(){


        storageRationale = "To Store/Get Photos from your device, allow " + appName + " to Access photos";


        cameraRationale = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";

    }

    /**
     * The kinds sent in init's batch request, in the same order as the permission array, so
     * onPermissionResult can map result index i back to a kind. Created by init and null until
     * then.
     */
    private static ArrayList<PermissionKind> pendingPermissions;

    /**
     * When a request is built, WRITE becomes WRITE_EXTERNAL_STORAGE, CAMERA becomes CAMERA and
     * CONTACTS becomes READ_CONTACTS.
     */
    public enum PermissionKind {
        WRITE,
        CAMERA,
        CONTACTS
    }


    /**
     * Runs the callback at once when no runtime check is needed or storage is already granted;
     * otherwise it starts the rationale and request flow and does not run the callback, and a
     * later grant arrives through onPermissionResult as GrantCallback.onGranted.
     */
    public static void ensureStorage(Activity activity, AllowedCallback callback) {

        if (!runtimeRequired || (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            callback.onAllowed();
        else {
            // Remembered so that the code 33 result is handled as a storage answer.
            permissionType = 0;

            showRationale(activity, permissionType, storageRationale );
        }
    }



    /**
     * Call once before the other methods, since it creates pendingPermissions and sets
     * runtimeRequired. For example, on a first run with camera granted and contacts and storage
     * missing, the batch holds [CONTACTS, WRITE] and asks for READ_CONTACTS and
     * WRITE_EXTERNAL_STORAGE together.
     */
    public static void init(Activity activity, String appName) {

        PermissionHelper.appName = appName;

        refreshRationales();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Defaults to true when the key is absent, so on the first run every missing permission is
        // asked for even though the system reports no rationale yet.
        boolean isFirstRun = prefs.getBoolean("first_time", true);


        runtimeRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        pendingPermissions = new ArrayList<PermissionKind>();

        // Below API 23 permissions are granted at install time, so the exit page loads straight
        // away and no request is made.
        if (!runtimeRequired) {
            ExitPageLoader.load(activity);
            return;
        }


        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            boolean showRationale = false;

            // After the first run, a missing permission is asked for again only while the system
            // still allows a rationale; one the user has blocked is left out of the batch.
            if (isFirstRun || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                showRationale = true;
            }

            if (showRationale) {
                pendingPermissions.add(PermissionKind.CAMERA);
            }
        }


        // Missing either contacts permission adds CONTACTS, but the rationale test and the request
        // itself use READ_CONTACTS only.
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            boolean showRationale = false;
            if (isFirstRun || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                showRationale = true;
            }

            if (showRationale) {
                pendingPermissions.add(PermissionKind.CONTACTS);
            }
        }


        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            boolean showRationale = false;
            if (isFirstRun || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationale = true;
            }

            if (showRationale) {
                pendingPermissions.add(PermissionKind.WRITE);
            }
        }else{
            // Storage is already granted, so the exit page can load now instead of waiting for a
            // result.
            ExitPageLoader.load(activity);

        }



        // An empty batch sends no request, so onPermissionResult receives no code 34 call.
        if (pendingPermissions.size() > 0) {
            requestPermissions(activity, pendingPermissions);
        }

        // Cleared only after the batch is sent, so the first-run rule applies to all three checks
        // above.
        if (isFirstRun)
            prefs.edit().putBoolean("first_time", false).apply();

    }

    /**
     * Turns the kinds into manifest permission strings index for index and sends them under
     * request code 34, which onPermissionResult uses to tell this batch apart from single
     * requests.
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionKind> pendingPermissions) {
        if (pendingPermissions.size() > 0) {
            String[] permissions = new String[pendingPermissions.size()];
            for (int i = 0; i < permissions.length; i++) {
                PermissionKind kind = pendingPermissions.get(i);
                if (kind == PermissionKind.WRITE)
                    permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                else if (kind == PermissionKind.CAMERA)
                    permissions[i] = Manifest.permission.CAMERA;
                else if (kind == PermissionKind.CONTACTS)
                    permissions[i] = Manifest.permission.READ_CONTACTS;
            }
            ActivityCompat.requestPermissions(activity, permissions, 34);
        }
    }

    /**
     * Asks for one permission under request code 33. When the system says a rationale is due, a
     * hand-built dialog shows the message with Not Now and Continue; otherwise the system prompt
     * opens straight away. A permissionType other than 0, 2 or 3 falls back to
     * READ_EXTERNAL_STORAGE with an empty decline toast.
     */
    private static void showRationale(Context context, int permissionType, String message) {


        // The context must be an Activity, or this cast throws.
        final Activity activity = ((Activity) context);
        String toastMessage = "";
        final String permission;

        if (permissionType == 0) {
            toastMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (permissionType == 2) {
            toastMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
            permission = Manifest.permission.CAMERA;
        } else if (permissionType == 3) {
            toastMessage = "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings";
            permission = Manifest.permission.READ_CONTACTS;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            LinearLayout llVertical = new LinearLayout(activity);
            llVertical.setOrientation(LinearLayout.VERTICAL);
            llVertical.setBackgroundColor(Color.WHITE);

            LinearLayout linearLayoutContent = new LinearLayout(activity);
            linearLayoutContent.setOrientation(LinearLayout.VERTICAL);
            linearLayoutContent.setBackgroundColor(Color.WHITE);
            linearLayoutContent.setPadding(20, 20, 20, 20);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 20, 0, 10);
            TextView tv = new TextView(activity);
            tv.setLayoutParams(llp);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            linearLayoutContent.addView(tv);


            LinearLayout linearLayoutButton = new LinearLayout(activity);
            linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutButton.setBackgroundColor(Color.WHITE);
            // With a weight sum of 2 and each button weighted 1 at width 0, the two buttons share
            // the row evenly.
            linearLayoutButton.setWeightSum(2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 30, 0, 30);
            linearLayoutButton.setLayoutParams(layoutParams);


            TextView tvNotNow = new TextView(activity);
            tvNotNow.setText("Not Now");
            tvNotNow.setTextSize(20);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);


            tvNotNow.setLayoutParams(layoutParams2);
            tvNotNow.setTextColor(Color.parseColor("#009688"));
            tvNotNow.setGravity(Gravity.CENTER);
            tvNotNow.setTypeface(Typeface.DEFAULT_BOLD);



            linearLayoutButton.addView(tvNotNow);

            TextView tvContinue = new TextView(activity);
            tvContinue.setText("Continue");
            tvContinue.setTextSize(20);
            tvContinue.setTypeface(Typeface.DEFAULT_BOLD);
            tvContinue.setGravity(Gravity.CENTER);
            tvContinue.setTextColor(Color.parseColor("#009688"));
            tvContinue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            linearLayoutButton.addView(tvContinue);
            linearLayoutContent.addView(linearLayoutButton);
            dialog.setContentView(linearLayoutContent);

            tv.setText(message);

            // Copied into a final local so that the anonymous click listener can read it.
            final String message2 = toastMessage;
            tvNotNow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast.makeText(activity, message2, Toast.LENGTH_SHORT).show();
                }
            });

            // Continue dismisses the dialog first and posts the request 100 ms later, so the
            // system prompt opens after the dialog has gone; the finally block still posts the
            // request if dismiss throws.
            tvContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } finally {
                        // Handler() binds to the current thread's looper, which here is the UI
                        // thread because this runs inside a click listener.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(activity, new String[]{permission}, 33);
                            }
                        }, 100);
                    }
                }
            });
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    33);
        }
    }

    /**
     * Returns true for this class's request codes (33 and 34) and false for any other, so the
     * activity can pass other codes on. For code 34, each denied permission that may still be
     * asked again gets a toast, and a granted storage permission loads the exit page if it has not
     * loaded yet.
     */
    public static boolean onPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, GrantCallback callback) {
        boolean processed = false;

        if (requestCode == 34) {
            ArrayList<PermissionKind> partiallyGranted = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Relies on the result order matching the order in which init added kinds to
                // pendingPermissions.
                PermissionKind kind = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    // After a denial, true here means the user can still be asked later, so a
                    // toast points to app settings; otherwise nothing is shown for that kind.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                        switch (kind) {
                            case WRITE:
                                Toast.makeText(activity, "Sorry.. images can not be stored, please allow storage permission in app settings", Toast.LENGTH_LONG).show();
                                break;
                            case CAMERA:
                                Toast.makeText(activity, "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings", Toast.LENGTH_LONG).show();
                                break;
                            case CONTACTS:
                                Toast.makeText(activity, "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    partiallyGranted.add(kind);
                    if(kind == PermissionKind.WRITE && !ExitPageLoader.loaded)
                    {
                        ExitPageLoader.load(activity);
                    }
                }
            }
            // This runs once per answered request with every kind granted. For example, results
            // [granted, denied] call it once with one kind.
            if (grantResults.length > 0) callback.onPartialGrant(partiallyGranted);
            processed = true;
        } else if (requestCode == 33) {
            // Code 33 always carries a single permission, so only index 0 is read. An empty result
            // means the request was interrupted before the user answered.
            if (grantResults.length == 0) return true;
            // permissionType tells which single request this was: 0 calls onGranted and loads the
            // exit page once, 2 calls onCameraGranted, and any other value triggers no callback.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionType == 0) {

                    callback.onGranted();

                    if(!ExitPageLoader.loaded)
                    {
                        ExitPageLoader.load(activity);
                    }
                }
                else if (permissionType == 2) {
                    callback.onCameraGranted();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After a denial, a true rationale flag means the prompt can appear again, so only
                // a toast is shown; a false flag usually means the user chose not to be asked
                // again, so showExplanation offers a route to the app settings screen instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    String message = null;
                    switch (permissionType) {
                        case 0:
                            message = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 2:
                            message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                    }
                    if (message != null)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                } else {

                    switch (permissionType) {
                        case 0:
                            showExplanation(activity, "You need to allow Access to Storage for Store images");
                            break;
                        case 2:
                            showExplanation(activity, "You need to allow Access to Camera to capture images in this App ");
                            break;
                    }

                }
            }
            processed = true;
        }

        return processed;
    }

    /**
     * Opens this app's details page in system settings through a package: URI; the flags start it
     * as a new task kept out of history and recents, and the toast tells the user where to go
     * next.
     */
    private static void openAppSettings(final Activity activity) {
        // A null activity does nothing.
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * OK opens the app settings, while Cancel only closes the dialog because its listener is null.
     */
    private static void showExplanation(final Activity activity, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(appName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings(activity);
                    }
                })
                .setNegativeButton("Cancel", null);

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Passed to ensureStorage and run only when storage is already usable at the time of that
     * call.
     */
    public interface AllowedCallback {
        void onAllowed();
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the results
     * they care about.
     */
    public static class GrantCallback {
        public void onGranted() {
        }

        /**
         * Receives the kinds granted in a code 34 batch; the list is empty when every permission
         * was denied.
         */
        public void onPartialGrant(ArrayList<PermissionKind> partiallyGrantedKinds) {
        }

        public void onCameraGranted() {
        }
    }
}
