package com.zenmerel.barcode;

import java.io.File;

/**
 * 文件读写：应用私有目录和外部存储
 */
public interface FileService {

	String getFileContent(String fileName);

	String getFileFromSdcard(String fileName);

	boolean saveFile(String fileName, String data);

	boolean saveToSdcard(File file, String data);
}
