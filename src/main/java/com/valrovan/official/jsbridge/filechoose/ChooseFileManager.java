/*
 * Answers WebView file-upload requests by launching Android image or document pickers and
 * returning the chosen URIs to the page. The pending WebView callback arrives through
 * openFileChooserCallBack (a single Uri) or openFileChooserCallBackAndroid5 (a Uri array) and is
 * kept in a field. Single mode shows a one-item dialog that leads to the gallery picker, and
 * multiple mode opens an ACTION_GET_CONTENT picker. When a permission is missing, the flow stops
 * after requesting it and continues in onRequestPermissionsResult, so the host activity must
 * forward both onRequestPermissionsResult and onActivityResult here. Cancels, non-OK results and
 * exceptions caught in the pick paths go through restoreUploadMsg, which answers null and clears
 * both callback fields.
 */
package com.valrovan.official.jsbridge.filechoose;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class ChooseFileManager implements ReWebChromeClient.WebChromeClientCallBack {

    private static final String TAG = "ImageUtil";
    /**
     * Permission request codes, matched in onRequestPermissionsResult to resume the interrupted
     * flow. The activity request codes below are matched in onActivityResult instead.
     */
    private static final int REQUEST_PERMISSIONS_ALBUM = 0x0101;
    private static final int REQUEST_PERMISSIONS_CAMERA = 0x0102;
    private static final int REQUEST_PERMISSIONS_FILE = 0x0103;
    private static final int REQUEST_CODE_PICK_IMAGE = 0x0001;
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x0002;
    private static final int REQUEST_CODE_PICK_FILE = 0x0003;
    private Activity mActivity;
    /**
     * Content URI handed to the camera app, which writes the photo into it. That is why the
     * take-photo result is read from this field rather than from the returned intent.
     */
    private Uri captureImageUri;
    /**
     * Kept between launching the picker and receiving its result, because
     * ImageUtil.getPickImageUri is given this intent alongside the returned data.
     */
    private Intent pickImageIntent;
    private Uri imageUri;
    private Intent mSourceIntent;

    /**
     * Pending single-Uri answer for the page. Each answering path sets it back to null so that a
     * request gets at most one reply.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending Uri-array answer. When both fields are set, onActivityResult answers this one and
     * leaves mUploadMsg alone.
     */
    private ValueCallback<Uri[]> mUploadMsgForAndroid5;

    public ChooseFileManager(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Anything thrown while building or showing the dialog is caught here and answered with
        // null, so the page is not left waiting.
        this.mUploadMsg = uploadMsg;
        try {
            showOptions();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            restoreUploadMsg();
        }
    }

    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.i(TAG, "openFileChooserCallBackAndroid5");
        this.mUploadMsgForAndroid5 = filePathCallback;
        // Returning true commits to answering filePathCallback, either through
        // onActivityResult or through restoreUploadMsg.
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN) {
            showOptions();
        } else if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {

            // Returning true without opening a picker leaves the callback pending. The picker is
            // then opened from the REQUEST_PERMISSIONS_FILE case once the permission result
            // arrives.
            if (!PermissionUtil.isPermissionValid(mActivity, READ_EXTERNAL_STORAGE)) {
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_FILE, READ_EXTERNAL_STORAGE);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Allowing multiple selection means the result can come back as ClipData, which the
            // REQUEST_CODE_PICK_FILE case unpacks into the Uri array.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);

        } else {
            // Save and folder modes have no picker here, so the request ends with null.
            restoreUploadMsg();
        }

        return true;
    }

    /**
     * Shows a dialog whose item list holds only "picture", at index 0. Dismissing the dialog
     * without a choice triggers DialogOnCancelListener, which answers null.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("please choose");
        builder.setItems(new String[]{"picture"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // From Android 13 the gallery needs READ_MEDIA_IMAGES; earlier versions check
                    // READ_EXTERNAL_STORAGE. Both paths use the same request code, so the resumed
                    // flow is identical.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!PermissionUtil.isPermissionValid(mActivity, READ_MEDIA_IMAGES)) {
                            PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, READ_MEDIA_IMAGES);
                            // Returns with the callback still pending; onRequestPermissionsResult
                            // starts the gallery picker later.
                            return;
                        }
                        try {
                            pickImageIntent = ImageUtil.choosePicture();
                            mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, e.getLocalizedMessage());
                            restoreUploadMsg();
                        }
                    } else {
                        if (!PermissionUtil.isPermissionValid(mActivity, READ_EXTERNAL_STORAGE)) {
                            PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, READ_EXTERNAL_STORAGE);
                            return;
                        }
                        try {
                            pickImageIntent = ImageUtil.choosePicture();
                            mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, e.getLocalizedMessage());
                            restoreUploadMsg();
                        }
                    }
                } else {

                    // The photo path requires both storage write and camera permission in a single
                    // request, which resumes under REQUEST_PERMISSIONS_CAMERA.
                    if (!PermissionUtil.isPermissionValid(mActivity, WRITE_EXTERNAL_STORAGE, CAMERA)) {
                        PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_CAMERA, WRITE_EXTERNAL_STORAGE, CAMERA);
                        return;
                    }
                    try {
                        String cameraPath = FileUtil.getImageCachePath(mActivity);
                        File file = new File(cameraPath);
                        // The cache directory is created on demand. If it cannot be created, the
                        // request is answered with null instead of launching the camera.
                        if (!file.exists()){
                            if(!file.mkdirs()){
                                restoreUploadMsg();
                                return;
                            }
                        }
                        // The name is built from the current millisecond time, so successive
                        // photos in the same directory do not overwrite each other.
                        File captureImageFile = new File(cameraPath, System.currentTimeMillis() + ".jpg");
                        Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());
                        // FileProvider turns the file into a content URI that the camera app is
                        // allowed to write to. The authority must match a declared provider,
                        // otherwise getUriForFile throws and the catch answers null.
                        captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity), captureImageFile);
                        ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        restoreUploadMsg();
                    }
                }
            }
        }).show();
    }

    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            restoreUploadMsg();
        }
    }

    /**
     * Sends null to whichever callback is pending and clears it. Both fields are checked because
     * either entry point may have set its own.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }

        if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

    /**
     * Continues the flow that was paused for a permission, chosen by request code. A code not
     * listed here is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
            switch (requestCode) {
                case REQUEST_PERMISSIONS_ALBUM:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_ALBUM");
                    // When nothing is pending (for example, the request was already answered), no
                    // picker is started.
                    if (mUploadMsgForAndroid5 == null && mUploadMsg == null) {
                        Log.i(TAG, "requestPermissions null");
                        break;
                    }

                    try {
                        pickImageIntent = ImageUtil.choosePicture();
                        mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();

                    }
                    break;

                case REQUEST_PERMISSIONS_CAMERA:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_CAMERA");
                    if (mUploadMsgForAndroid5 == null && mUploadMsg == null) {
                        Log.i(TAG, "requestPermissions null");
                        break;
                    }

                    try {
                        String cameraPath = FileUtil.getImageCachePath(mActivity);
                        File file = new File(cameraPath);
                        if (!file.exists()){
                            if(!file.mkdirs()){
                                restoreUploadMsg();
                                // This return exits the whole method; since restoreUploadMsg has
                                // just run, nothing is left pending.
                                return;
                            }
                        }
                        File captureImageFile = new File(cameraPath, System.currentTimeMillis() + ".jpg");
                        Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());
                        captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity), captureImageFile);
                        ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        restoreUploadMsg();
                    }
                    break;

                case REQUEST_PERMISSIONS_FILE:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_FILE");
                    if (mUploadMsgForAndroid5 == null && mUploadMsg == null) {
                        Log.i(TAG, "requestPermissions null");
                        break;
                    }

                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        restoreUploadMsg();
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Any result other than RESULT_OK, such as the user backing out of the picker or camera,
     * answers null and clears the pending callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode != RESULT_OK) {
                restoreUploadMsg();
                return;
            }

            switch (requestCode) {

                case REQUEST_CODE_PICK_IMAGE:
                    // The URI is resolved from both the returned data and the intent saved at
                    // launch. If it resolves to null, a toast is shown and the page gets null.
                    Uri resultUri = ImageUtil.getPickImageUri(data, pickImageIntent);
                    if (resultUri != null) {
                        if (mUploadMsgForAndroid5 != null) {
                            Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{resultUri});
                            mUploadMsgForAndroid5 = null;
                        } else {
                            if (mUploadMsg != null) {
                                Log.i(TAG, "mUploadMsg.onReceiveValue");
                                mUploadMsg.onReceiveValue(resultUri);
                                mUploadMsg = null;
                            }
                        }
                    } else {
                        Toast.makeText(mActivity, "Failed to get image.", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;

                case REQUEST_CODE_TAKE_PHOTO:

                    // The array path always answers with captureImageUri. The single path prefers
                    // the returned intent's data URI and falls back to captureImageUri only when
                    // no intent came back.
                    if (mUploadMsgForAndroid5 != null) {
                        Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                        mUploadMsgForAndroid5.onReceiveValue(new Uri[]{captureImageUri});
                        mUploadMsgForAndroid5 = null;
                    } else {
                        if (mUploadMsg != null) {
                            Log.i(TAG, "mUploadMsg.onReceiveValue");
                            Uri uri = data == null ? captureImageUri : data.getData();
                            mUploadMsg.onReceiveValue(uri);
                            mUploadMsg = null;
                        }
                    }

                    break;
                case REQUEST_CODE_PICK_FILE:

                    if (data == null) {
                        restoreUploadMsg();
                        return;
                    }

                    // A multiple selection comes back as ClipData, one item per file.
                    ClipData clipData = data.getClipData();
                    // ClipData is used only for the array callback. For example, three selected
                    // files produce a three-element Uri array. The single-Uri callback falls
                    // through to getData below.
                    if (clipData != null && mUploadMsgForAndroid5 != null) {
                        Uri[] uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < uris.length; i++) {
                            uris[i] = clipData.getItemAt(i).getUri();
                        }
                        mUploadMsgForAndroid5.onReceiveValue(uris);
                        mUploadMsgForAndroid5 = null;
                        break;
                    }
                    // A single selection arrives through getData. If it is null, neither callback
                    // can be given a file, so both are answered with null.
                    Uri result = data.getData();
                    if (result == null) {
                        restoreUploadMsg();
                        return;
                    }
                    Log.i(TAG, "Uri path: " + result.getPath());
                    if (mUploadMsgForAndroid5 != null) {
                        Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                        mUploadMsgForAndroid5.onReceiveValue(new Uri[]{result});
                        mUploadMsgForAndroid5 = null;
                    } else {
                        if (mUploadMsg != null) {
                            Log.i(TAG, "mUploadMsg.onReceiveValue");
                            mUploadMsg.onReceiveValue(result);
                            mUploadMsg = null;
                        }
                    }
                    break;
                default:
                    break;

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onJsAlert(String message) {

    }
}
