package com.fenlalin.utils.file;

import android.app.Activity;

import java.io.File;

public class FileUtils {
	/*
	 * Create a uploaded image file
	 */
	public static File createUploadImage(Activity thisActivity) {
		File file_upload_dir = new File(thisActivity.getFilesDir(), "Upload");
		if (!file_upload_dir.exists()) {
			file_upload_dir.mkdirs();
		}
		// Only the folder is created here, not upload.jpg itself. This is the same path that
		// getUploadImage returns.
		File upload_image = new File(file_upload_dir, "upload.jpg");
		return upload_image;
	}

	/*
	 * Get the uploaded image file
	 */
	public static File getUploadImage(Activity thisActivity) {
		// Does not check that the file exists.
		File upload_image = new File(thisActivity.getFilesDir(), "Upload/upload.jpg");
		return upload_image;
	}

	/*
	 * Delete the uploaded image file
	 */
	public static void deleteUploadImage(Activity thisActivity) {
		File file_upload_dir = new File(thisActivity.getFilesDir(), "Upload");
		if (file_upload_dir.exists()) {
			// A directory can only be deleted once it is empty
			new File(file_upload_dir, "upload.jpg").delete();
			file_upload_dir.delete();
		}
	}

}
