/*
 * Stores app data in private files and one shared-preferences file, passing file I/O to FileUtil.
 * CalledModel objects are saved as JSON and read back in two passes: a parse as the base type
 * reveals the stored class name, then the same text is parsed again into that class. The
 * Parcelable and Serializable methods pass straight through to FileUtil. Instances come from the
 * injector through getInstance, which FacebookManager uses to store the token and profile.
 */
package it.called.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import it.called.android.Injection.ForApplication;
import it.called.android.Injection.Injector;
import it.called.android.models.CalledModel;
import it.called.android.utils.FileUtil;
import it.called.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileManager {
    @ForApplication
    private Context mContext;
    public static final String KEY_SHARED_PREFERENCES = "it.called.android.key.shared";
    private SharedPreferences mSharedPreferences;

    @Inject
    public FileManager(@ForApplication Context context) {
        mContext = context;
        // Opened in private mode, so only this app can read it.
        mSharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static FileManager getInstance() {
        return Injector.get(FileManager.class);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Three cases: a model writes its JSON; null with a non-empty file deletes the file; null with
     * a missing or empty file writes an empty string. An IOException is printed, not rethrown.
     */
    public void writeCalledModel(final @NonNull String filename, final CalledModel calledModel) {
        Log.log("file " + filename + " exists?", isFileExists(filename));
        if (calledModel == null && isFileExists(filename)) {
            deleteFile(filename);
        } else {
            try {
                FileUtil.getInstance().writeStringFile(mContext, filename,
                        calledModel != null ? calledModel.toJson().toString() : "");
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteFile(final @NonNull String filename) {
        // Tries Context.deleteFile first; on failure it builds the path inside the app's files
        // directory and deletes that file directly.
        boolean deleted = mContext.deleteFile(filename);
        Log.log("File deleted? ", deleted, filename);
        if (!deleted) {
            String dir = mContext.getFilesDir().getAbsolutePath();
            File file = new File(dir, filename);
            deleted = file.delete();
            Log.log("File deleted? ", deleted, dir + filename);
        }
    }

    public boolean isFileExists(final @NonNull String filename) {
        // Reads the whole content, so an empty file counts as missing.
        return !TextUtils.isEmpty(FileUtil.getInstance().readStringFile(mContext, filename));
    }

    /**
     * Returns null for a missing or empty file, a missing class name or an unknown class. Example:
     * stored JSON whose class field names a subclass of CalledModel is parsed first as CalledModel
     * to read that name, then again into the subclass.
     */
    public <T extends CalledModel> T readCalledModel(final @NonNull String filename) {
        T calledModel = null;
        String jsonString = FileUtil.getInstance().readStringFile(mContext, filename);
        if (!TextUtils.isEmpty(jsonString)) {
            CalledModel base = new Gson().fromJson(jsonString, CalledModel.class);
            if (base != null && base.getCalledModelClass() != null) {
                try {
                    final Class clazz = Class.forName(base.getCalledModelClass());
                    calledModel = (T) new Gson().fromJson(jsonString, clazz);
                } catch (ClassNotFoundException | ClassCastException e) {
                    Log.error(e);
                }
            }

        }
        return calledModel;
    }

    public <T extends Parcelable> T readParcelable(final String filename, final Class<T> theClass) {
        return FileUtil.getInstance().readParcelable(mContext, filename, theClass);
    }

    public void writeParcelable(final String filename, final Parcelable parcelable) {
        FileUtil.getInstance().storeParcelable(mContext, filename, parcelable);
    }

    public <T extends Serializable> T readSerializable(final String filename) {
        return FileUtil.getInstance().readSerializable(mContext, filename);
    }

    public boolean writeSerializable(final String filename, final Serializable object) {
        // Returns FileUtil's success flag unchanged.
        return FileUtil.getInstance().storeSerializable(mContext, filename, object);
    }
}
