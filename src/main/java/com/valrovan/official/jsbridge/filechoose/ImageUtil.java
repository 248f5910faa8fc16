/*
 * Builds the Intents that pick an image from the gallery or capture a photo, and reads the picked
 * image back out of the result.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    public static void takePicture(Activity activity, Uri outputUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Grants the camera app write access to outputUri so it can store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked image is the result's data uri.
     */
    public static Uri getPickImageUri(Intent data, Intent pickImageIntent) {
        // A null result Intent gives a null uri, so callers must check the result before using it.
        return data == null ? null : data.getData();
    }
}
