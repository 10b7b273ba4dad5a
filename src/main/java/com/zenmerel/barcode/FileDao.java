/*
 * Implements FileService with text reads and writes to app-private internal storage and to
 * external storage. Reads copy the file into memory in 1 KB chunks and decode it with the platform
 * default charset. Any read failure returns null. Writes encode with the default charset and
 * report success as a boolean. The external-storage methods act only when storage is mounted.
 * Every stream is closed in a finally block.
 */
package com.zenmerel.barcode;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDao implements FileService {

	private Context context;

	public FileDao(Context context) {
		this.context = context;
	}

	@Override
	public String getFileContent(String fileName) {
		FileInputStream inStream = null;
		try {
			// Opens fileName in the app's private files directory. A missing file throws
			// FileNotFoundException, which the catch below turns into null.
			inStream = context.openFileInput(fileName);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at end of file, and may return fewer than 1024 bytes, so only len
			// bytes are copied each time.
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			return new String(outStream.toByteArray());
		} catch (Exception e) {
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getFileFromSdcard(String fileName) {
		// 只有外部存储已挂载时才读取
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			File sdCard = Environment.getExternalStorageDirectory();
			// fileName is resolved relative to the external storage root.
			File targetFile = new File(sdCard, fileName);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(targetFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}

				return new String(outStream.toByteArray());
			} catch (Exception e) {
				return null;
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Unmounted storage also gives null, so callers cannot tell it apart from a failed read.
		return null;
	}

	@Override
	public boolean saveFile(String fileName, String data) {
		FileOutputStream outStream = null;
		try {
			// MODE_PRIVATE replaces any existing content of the file.
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Only I/O exceptions are caught here, so null data throws NullPointerException to the
			// caller.
			byte[] content = data.getBytes();
			outStream.write(content, 0, content.length);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean saveToSdcard(File file, String data) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			FileOutputStream outStream = null;
			try {
				// Creates the file or truncates an existing one. Its parent directories must
				// already exist, or this throws and the method returns false.
				outStream = new FileOutputStream(file);
				byte[] content = data.getBytes();
				outStream.write(content, 0, content.length);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Returns false without writing when external storage is not mounted.
		return false;
	}

}
