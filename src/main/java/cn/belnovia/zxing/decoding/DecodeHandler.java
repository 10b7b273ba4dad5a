/*
 * Runs on the decode thread. Message 2 carries a preview frame and its size; decode crops a square
 * near the centre with BarCode.CutImage, decodes it, and optionally dumps the crop to a debug
 * file. A code that is one part of a structured-append group is stored in resultList until every
 * part has been read, and then the parts are joined. The outcome goes back to activity.handler as
 * message 3 (failure), 4 (complete), 12 (group partly read) or 13 (code from another group).
 * Message 8 stops the thread's looper.
 */
package cn.belnovia.zxing.decoding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.belnovia.activity.CaptureActivity;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.zenmerel.barcode.BarCode;
import com.zenmerel.barcode.Cache;
import com.zenmerel.barcode.FileDao;
import com.zenmerel.barcode.MyResult;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final MultiFormatReader multiFormatReader;
	private final CaptureActivity activity;

	private Context context;
	/**
	 * Reused across frames; its output fields are reset at the start of each decode.
	 */
	public BarCode bc = null;
	private MyResult mr = null;
	/**
	 * Parts of the group in progress, keyed by their index from 1 to bc.total; a repeated index
	 * overwrites the entry rather than adding one.
	 */
	private Hashtable resultList = new Hashtable();
	/**
	 * -1 means no group is in progress; otherwise it holds the group id of the first part scanned.
	 */
	public int curGruopId = -1;
	FileDao dao = null;

	DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	/**
	 * Counts decode calls; used only to make debug dump file names distinct.
	 */
	private int iCount = 0;

	private void decode(byte[] data, int width, int height) {
		System.out.println("data的大小=" + data.length + ",width=" + width + ",height=" + height);
		iCount++;
		try {
			if (bc == null) {
				bc = new BarCode();
			}
			mr = new MyResult();
			mr.bc = bc;
			mr.width = width;
			mr.height = height;
			// Clearing the previous output means a failed decode cannot leave an earlier result
			// looking successful.
			bc.result = null;
			bc.success = false;
			bc.resultLength = 0;
			bc.version = 0;

		} catch (Exception e) {
		}
		int w, h;
		// The left edge width/2 - width/5 centres a width*2/5 span, and the side adds dip2px(15).
		// For width 640 the crop starts at x 192 and is 256 plus that padding wide, and h centres
		// the same side vertically.
		w = width / 2 - width / 5;
		h = height / 2 - (width * 2 / 5 + Cache.dip2px(activity, 15.0F)) / 2;
		bc.CutImage(data, width, height, (byte) 10, width * height * 3 / 2, w, h,
				w + width * 2 / 5 + Cache.dip2px(activity, 15.0F), h + width * 2 / 5 + Cache.dip2px(activity, 15.0F));
		byte[] bb = bc.CutImageData;
		int W = bc.CutImageWidth;
		int H = bc.CutImageHeight;
		int BlockSize = bc.CutImageSize;
		byte ImageType = bc.CutImageType;
		Log.e("Date", "Date = " + Cache.getStringDate());
		// The outcome is read back from bc.result and bc.success, not from a return value.
		bc.getBarCodeResult(bb, W, H, ImageType, BlockSize, 0);
		boolean isOK = false;
		try {
			if (bc.result != null) {
				isOK = bc.success;
			}
		} catch (Exception e) {

		}
		if (isOK) {
			if (Cache.FILE_RO) {
				try {
					File file = new File("/sdcard/DebugImg" + Cache.getNowDate() + "_OK_WxH_" + W + "X" + H
							+ "_" + iCount + ".bin");
					// The existing file is deleted first, so the append-mode stream below writes
					// into an empty file.
					if (file.exists()) {
						file.delete();
						file = new File("/sdcard/DebugImg" + Cache.getNowDate() + "_OK_WxH_" + W + "X" + H
								+ "_" + iCount + ".bin");
					}
					FileOutputStream fos = new FileOutputStream(file, true);
					fos.write(bb);
					fos.close();
				} catch (Exception e) {

				}
			}
		} else {
			if (Cache.FILE_RO) {
				try {
					File file = new File("/sdcard/DebugImg" + Cache.getNowDate() + "_Err_WxH_" + W + "X"
							+ H + "_" + iCount + ".bin");
					if (file.exists()) {
						file.delete();
						file = new File("/sdcard/DebugImg" + Cache.getNowDate() + "_Err_WxH_" + W + "X"
								+ H + "_" + iCount + ".bin");
					}
					FileOutputStream fos = new FileOutputStream(file, true);
					fos.write(bb);
					fos.close();
				} catch (Exception e) {

				}
			}

		}

		if (isOK) {

			// Example: the first part of a 3-part group sets curGruopId and gives flag 1; parts of
			// the same group stay at 1 until the third arrives, which joins them and gives 0; a
			// different group id gives 2.
			int flag = 1;
			if (bc.total > 0) {
				if (curGruopId != -1) {
					if (bc.groupId == curGruopId) {

						putHashTable(bc.index, bc.result);
						// Completion is detected by count, so every index from 1 to total must be
						// stored; a rescanned part does not raise the count.
						if ((resultList.size() == bc.total)) {
							flag = 0;
							joinResult();
						}
					} else {
						flag = 2;
					}
				} else {
					curGruopId = bc.groupId;
					putHashTable(bc.index, bc.result);
				}
			} else {
				if (curGruopId != -1) {
					flag = 2;
				} else {
					flag = 0;
				}
			}
			sendMSG(flag, 1);
		} else {
			Message message = Message.obtain(activity.handler, 3);// 拿到解码失败的消息，就进入下一次解码

			message.sendToTarget();
		}

	}

	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		String time = format.format(new Date(System.currentTimeMillis()));

		return time;
	}

	private void joinResult() {
		int count = 0;
		// Two passes: first sum the part lengths, then copy the parts in index order, so parts
		// scanned out of order still join in order. Example: parts of 3, 5 and 2 bytes give 10
		// bytes, with part 2 starting at offset 3.
		for (int i = 1; i < bc.total + 1; i++) {
			byte[] bb = (byte[]) resultList.get(i);
			count += bb.length;
		}
		bc.result = null;
		bc.result = new byte[count];
		count = 0;
		for (int i = 1; i < bc.total + 1; i++) {
			byte[] bb = (byte[]) resultList.get(i);
			System.arraycopy(bb, 0, bc.result, count, bb.length);
			count += bb.length;
		}

	}

	public void clearHashTable() {
		resultList.clear();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 2:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case 8:
				// Quitting the looper makes Looper.loop return on this thread, which lets the
				// decode thread finish.
				Looper.myLooper().quit();
				break;
			default:
				break;
		}
	}

	// 添加数据
	public void putHashTable(Object key, Object data) {
		resultList.put(key, data);
	}

	// flag 1: part of a structured-append group, 0: decoding complete, 2: code from another group
	public void sendMSG(int flag, int status) {
		if (flag == 1) {
			try {
				StringBuffer sb = new StringBuffer();
				String hasKey = "";
				String lostKey = "";
				// Example: total 3 with parts 1 and 3 stored gives hasKey "、1、3" and lostKey "、2";
				// substring(1) drops the leading separator.
				for (int i = 1; i <= bc.total; i++) {
					if (resultList.containsKey(i)) {
						hasKey += "、" + i;
					} else {
						lostKey += "、" + i;
					}
				}
				// 提示用户需要扫描的内容
				activity.debugFlag = false;
				sb.append("扫描为结构链接信息，一共有").append(bc.total).append("个码，当前已扫描第")
						.append(hasKey.substring(1)).append("，还剩下第").append(lostKey.substring(1))
						.append("未扫描。");
				Message message = Message.obtain(activity.handler, 12,
						sb.toString());
				message.arg1 = status;
				message.sendToTarget();
				return;
			} catch (Exception e) {
			}
		} else if (flag == 0) {
			// Clearing the group state before reporting lets the next scan start a new group.
			curGruopId = -1;
			clearHashTable();
			Message message = Message.obtain(activity.handler, 4, mr);
			System.out.println("//解码完成>>>>>>>>>>>>>>>>>>>>>>>mr" + mr);
			message.arg1 = status;
			message.sendToTarget();

		} else if (flag == 2) {
			// Sent for a code outside the group in progress, or for a single code while a group is
			// in progress; the stored parts are kept.
			Message message = Message.obtain(activity.handler, 13, bc);

			message.sendToTarget();
		}
	}
}
