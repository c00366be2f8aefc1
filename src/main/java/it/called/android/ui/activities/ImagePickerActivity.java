package it.called.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Base for screens that take an image from the user. A picked image, whether from the gallery, the
 * camera or ImageSearchWebActivity (started by the subclass with REQUEST_SEARCH_IMAGE), is handed
 * to the cropper. The subclass receives the cropped image as a Crop.REQUEST_CROP result.
 */
public abstract class ImagePickerActivity extends CalledBaseActivity {

    protected static final int REQUEST_PICK_IMAGE = 200;
    protected static final int REQUEST_SEARCH_IMAGE = 201;

    /**
     * Where the camera writes its photo. The camera returns no data, so this is what gets cropped.
     * A content Uri: the platform turns a file Uri into a media store one, which no app's cache has.
     */
    private Uri mCameraUri;

    /**
     * Opens a chooser between the gallery and the camera.
     */
    protected void onLoadImageClick() {
        mCameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newImageFile("camera"));
        final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        final Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        final Intent chooser = Intent.createChooser(gallery, "Select an image");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        startActivityForResult(chooser, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            // The gallery answers with the image's Uri, the camera with no data.
            beginCrop(result != null && result.getData() != null ? result.getData() : mCameraUri);
        } else if (requestCode == REQUEST_SEARCH_IMAGE && result != null) {
            beginCrop((Uri) result.getParcelableExtra(ImageSearchWebActivity.INTENT_EXTRA_IMAGE_URL));
        }
    }

    /**
     * The output is a new local file each time, so an ImageView showing the previous crop reloads,
     * and the upload can read it by path.
     */
    private void beginCrop(Uri source) {
        Crop.of(source, Uri.fromFile(newImageFile("cropped"))).start(this);
    }

    private File newImageFile(String prefix) {
        return new File(getExternalCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
    }
}
