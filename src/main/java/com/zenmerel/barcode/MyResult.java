package com.zenmerel.barcode;

/**
 * 一帧的解码结果: the decoder that read it and the size of the frame.
 */
public class MyResult {
	public BarCode bc;
	public int width;
	public int height;
}
