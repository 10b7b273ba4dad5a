/*
 * Loads the native xmBarcode library once, when the class is first initialised. If the library is
 * missing, that initialisation fails with UnsatisfiedLinkError. The public fields hold a result
 * buffer and its length, cut-image data with its type, dimensions and size, and decode metadata.
 */
package com.zenmerel.barcode;

public class BarCode {
	static {
		System.loadLibrary("xmBarcode");

	}

	public int resultLength;
	public byte[] result;
	public byte[] cpright;
	public byte CutImageType;
	public int CutImageWidth;
	public int CutImageHeight;
	public int CutImageSize;
	public byte[] CutImageData;
	public boolean success;
	public int groupId;
	public int version;
	public int errorcollectionLevel;
	public int mod;
	public int type;
	public int index;
	public int total;

	public native int getBarCodeResult(byte[] buf, int width, int height,
			byte crypto, int iFmt, int ptr);

	public native int CutImage(byte[] buf, int width, int height, byte near,
			int _leftExp, int _topExp, int _rightExp, int _bottomExp, int type);

}
