// Stands in for TakePhoto 4.0's TakePhotoImpl (4.0 is not served by any registry; 4.1 moved to
// another package). Starts the camera (writing into the given Uri), the gallery, and the system
// crop screen from the fragment, and turns their results into a TResult holding the image's file
// path; a gallery content:// Uri is resolved to its file, or copied into the cache directory.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles one request at a time: each onPick call overwrites cropOptions, outPutUri and
 * captureUri, and onActivityResult reads them back. A capture or pick with crop therefore chains
 * into crop(), and only the crop's result reaches takeSuccess. This stub always uses the system
 * gallery and the system crop screen and offers no compression, unlike TakePhoto, which also has
 * its own crop screen, its own multi-pick gallery and compress options.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_GALLERY = 1002;
    private static final int REQUEST_CROP = 1003;

    private final Fragment fragment;
    private final TakeResultListener listener;
    private TakePhotoOptions takePhotoOptions;
    /** Null when the image is not to be cropped. */
    private CropOptions cropOptions;
    /** Where the crop, or a capture without crop, writes the image. */
    private Uri outPutUri;
    private Uri captureUri;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A request started before the process was killed still gets its result handled.
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("takephoto.outPutUri");
            captureUri = savedInstanceState.getParcelable("takephoto.captureUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto.cropOptions");
            takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takephoto.options");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto.outPutUri", outPutUri);
        outState.putParcelable("takephoto.captureUri", captureUri);
        outState.putSerializable("takephoto.cropOptions", cropOptions);
        outState.putSerializable("takephoto.options", takePhotoOptions);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        takePhotoOptions = options;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.cropOptions = null;
        this.outPutUri = outPutUri;
        capture(outPutUri);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.cropOptions = options;
        this.outPutUri = outPutUri;
        // The photo is taken into a file beside the output; the crop then writes the output.
        File out = new File(outPutUri.getPath());
        capture(Uri.fromFile(new File(out.getParentFile(), "src_" + out.getName())));
    }

    @Override
    public void onPickFromGallery() {
        this.cropOptions = null;
        pick();
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.cropOptions = options;
        this.outPutUri = outPutUri;
        pick();
    }

    private void capture(Uri uri) {
        captureUri = uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Given as ClipData too, which grants the camera app write access to the output.
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY);
    }

    private void crop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
            intent.putExtra("aspectX", cropOptions.getAspectX());
            intent.putExtra("aspectY", cropOptions.getAspectY());
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CROP);
    }

    private void start(Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "没有可以打开的应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            File photo = new File(captureUri.getPath());
            if (photo.length() == 0) {
                listener.takeFail(null, "拍照失败");
                return;
            }
            if (takePhotoOptions != null && takePhotoOptions.isCorrectImage()) {
                rotateUpright(photo);
            }
            if (cropOptions != null) {
                crop(captureUri);
            } else {
                succeed(photo.getPath());
            }
        } else if (requestCode == REQUEST_GALLERY) {
            Uri picked = data == null ? null : data.getData();
            if (picked == null) {
                listener.takeFail(null, "选择图片失败");
            } else if (cropOptions != null) {
                crop(picked);
            } else {
                try {
                    succeed(filePath(picked));
                } catch (IOException e) {
                    listener.takeFail(null, "选择图片失败");
                }
            }
        } else {
            File cropped = new File(outPutUri.getPath());
            if (cropped.length() == 0) {
                listener.takeFail(null, "裁剪失败");
            } else {
                succeed(cropped.getPath());
            }
        }
    }

    private void succeed(String path) {
        listener.takeSuccess(new TResult(new TImage(path)));
    }

    private String filePath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = fragment.getContext();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // A provider without a file column: the image is copied below.
        }
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }

    /** Rewrites a photo the camera stored sideways (EXIF orientation) so that it stands upright. */
    private static void rotateUpright(File photo) {
        try {
            int orientation = new ExifInterface(photo.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            Bitmap bitmap = degrees == 0 ? null : BitmapFactory.decodeFile(photo.getPath());
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (OutputStream out = new FileOutputStream(photo)) {
                upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } catch (IOException e) {
            // An unreadable orientation leaves the photo as the camera wrote it.
        }
    }
}
