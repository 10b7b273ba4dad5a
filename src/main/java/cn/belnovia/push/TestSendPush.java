/*
 * Builds and posts a test notification to JPush's v2 push HTTP API. testPush collects the fields
 * into a form map and hands it to Task_Post, whose reply is ignored. verification_code is an MD5
 * hex of sendno, receiver_type, receiver_value and master_secret joined in that order. msg_content
 * is a JSON notification with fixed text and a newContact extra. Both getters also overwrite their
 * matching field each time they are called.
 */
package cn.belnovia.push;

import cn.belnovia.task.Task_Post;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;

public class TestSendPush {
	private String app_key = "YOUR_JPUSH_APP_KEY"; //应用标识，由系统自动分配
	private String master_secret = "YOUR_JPUSH_MASTER_SECRET";  //服务器通信密钥
	private int sendno = 1000;   //发送标识
	private String receiver_type = "4";  //接收者类型
	private String receiver_value = "";  //接收者值，与推送对象相关
	private String verification_code = "";  //校验码
	private int msg_type = 1;  // 消息类型
	private String msg_content = "";  //消息内容
	private String platform = "android";  //推送平台设置

	public String getVerification_code() {
		// Concatenation order sets the hash. With the defaults, the input is "1000" + "4" + "" +
		// master_secret, with no separators.
		String input = String.valueOf(sendno) + receiver_type + receiver_value + master_secret;
		//md5签名
		verification_code =  toMD5(input);
		return verification_code;
	}

	public String getMsg_content() {
		try {
			String text = URLEncoder.encode("通知内容", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String content = "Hello";
		msg_content = "{\"n_content\":\"" + content 
				+"\",\"n_extras\":" + getn_extras() 
				+"}";
		return msg_content;
	}

	private String getn_extras() {
		// MyReceiver's default branch turns this into a "newContact" broadcast with "0" under
		// "number".
		return "{\"action\": \"newContact\",\"number\": \"0\"}";
	}

	public void testPush() {
		String sUrl = "http://api.jpush.cn:8800/v2/push";
		HashMap<String, String> map =new HashMap<String, String>();
		map.put("sendno", ""+sendno);
		map.put("app_key", ""+app_key);
		map.put("receiver_type", ""+receiver_type);
		map.put("receiver_value", ""+receiver_value);
		map.put("verification_code", ""+getVerification_code());
		map.put("msg_type", ""+msg_type);
		map.put("msg_content", getMsg_content());
		map.put("platform",""+platform);
		Task_Post task = new Task_Post(map, new Task_Post.OnPostEndListener() {

			@Override
			public void onPostEnd(String sResult) {
			}
		});
		task.execute(sUrl);
	}

	public static String toMD5(String str) { 
		MessageDigest md5 = null; 
		try { 
			// If MD5 cannot be obtained, the signature is an empty string.
			md5 = MessageDigest.getInstance("MD5"); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			return ""; 
		} 
		// Casting each char to byte keeps only its low 8 bits, so the digest matches a UTF-8 hash
		// only for ASCII input.
		char[] charArray = str.toCharArray(); 
		byte[] byteArray = new byte[charArray.length]; 
		for (int i = 0; i < charArray.length; i++) 
			byteArray[i] = (byte) charArray[i]; 
		byte[] md5Bytes = md5.digest(byteArray); 
		StringBuffer hexValue = new StringBuffer(); 
		for (int i = 0; i < md5Bytes.length; i++) { 
			// The & 0xff mask maps a signed byte to the range 0 to 255. Values below 16 get a
			// leading "0", so 0x0a becomes "0a" and the 16 bytes always give 32 hex digits.
			int val = ((int) md5Bytes[i]) & 0xff; 
			if (val < 16){ 
				hexValue.append("0"); 
			} 
			hexValue.append(Integer.toHexString(val)); 
		} 
		return hexValue.toString(); 
	}
}
