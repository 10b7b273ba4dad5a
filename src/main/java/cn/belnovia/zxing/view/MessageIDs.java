/*
 * Defines the integer codes for message types: decode and encode outcomes, preview restart,
 * returning a scan result and other screens or actions. Senders and receivers compare these codes
 * by value.
 */
package cn.belnovia.zxing.view;

/**
 * The codes are compile-time constants, so every class that reads one gets the value copied in
 * when it is compiled. After changing a value, recompile all users of it.
 */
public class MessageIDs {

	public static final int auto_focus = 1;
	public static final int decode = 2;
	public static final int decode_failed = 3;
	public static final int decode_succeeded = 4;
	public static final int encode_failed = 5;
	public static final int encode_succeeded = 6;
	public static final int launch_product_query = 7;

	
	public static final int quit = 8;
	public static final int restart_preview = 8;
	public static final int return_scan_result = 9;
	
	
	
	public static final int search_book_contents_failed = 10;
	public static final int search_book_contents_succeeded = 11;
	
	/**
	 * 拒收解码结果
	 */
	public static final int decode_jiegou = 12; 
	
	
	public static final int decode_change = 13; 
	
	
	/**
	 * 积分商城
	 */
	public static final int ponints_mall  = 14; 
	/**
	 * 积分签到
	 */
	public static final int sign_inter  = 15; 
	/**
	 * 签到
	 */
	public static final int sign = 16; 
	public static final int record = 17; 
	public static final int adTime  = 20; 
	public static final int historyrecode = 18; 
	public static final int advertisement = 19; 
	
	/**
	 * 白名单
	 */
	public static final int WHITELIST = 21; 
	
	
}
