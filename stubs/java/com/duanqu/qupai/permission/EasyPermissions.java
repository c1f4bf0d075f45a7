// Stand-in for the video SDK's permission helper EasyPermissions (not served): a small working
// helper over Android's runtime permission calls. requestPermissions() asks through a headless
// fragment added to the host's Activity, so the answer reaches the host's PermissionCallbacks
// without the host forwarding onRequestPermissionsResult. Below API 23 permissions are granted at
// install time.
package com.duanqu.qupai.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private static final String FRAGMENT_TAG = "com.duanqu.qupai.permission.EasyPermissions";

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * host is the Activity or Fragment that asks; it hears the answer when it implements
     * PermissionCallbacks. When the user has refused before, the rationale is shown first.
     */
    public static void requestPermissions(final Object host, String rationale, final int requestCode,
                                          final String... perms) {
        final Activity activity = getActivity(host);
        if (hasPermissions(activity, perms)) {
            notifyHost(host, requestCode, Arrays.asList(perms), new ArrayList<String>());
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (showRationale && rationale != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(host, activity, requestCode, perms);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyHost(host, requestCode, new ArrayList<String>(), Arrays.asList(perms));
                        }
                    })
                    .show();
        } else {
            ask(host, activity, requestCode, perms);
        }
    }

    /** True when one of perms was refused with "don't ask again". Call after a refusal. */
    public static boolean somePermissionPermanentlyDenied(Object host, List<String> perms) {
        Activity activity = getActivity(host);
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    static Activity getActivity(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        }
        if (host instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) host).getActivity();
        }
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        throw new IllegalArgumentException("host must be an Activity or a Fragment: " + host);
    }

    private static void ask(Object host, Activity activity, int requestCode, String[] perms) {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.host = host;
        fragment.ask(requestCode, perms);
    }

    static void notifyHost(Object host, int requestCode, List<String> granted, List<String> denied) {
        if (!(host instanceof PermissionCallbacks)) {
            return;
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) host;
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /** Receives the system's answer and hands it to the host. */
    public static class RequestFragment extends Fragment {
        Object host;

        @TargetApi(Build.VERSION_CODES.M)
        void ask(int requestCode, String[] perms) {
            requestPermissions(perms, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
            notifyHost(host != null ? host : getActivity(), requestCode, granted, denied);
        }
    }
}
