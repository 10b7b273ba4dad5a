/*
 * Holds the string tags for message kinds and maps a tag to a numeric code string.
 */
package cn.belnovia.im;

/**
 * 用于发送接收消息的类型
 * 
 */
public class MsgType {

    public static String MT_TEXT = "MT.TEXT"; // 普通文本消息
    public static String MT_AUDIO = "MT.AUDIO"; // 音频消息
    public static String MT_IMG = "MT.IMG"; // 图片消息
    public static String MT_MAP= "MT.MAP" ; //地图消息
    public static String MT_READED = "MT.READED"; // 已读消息

    /**
     * 根据消息类型转换为对应的 type
     * 
     * @param msgType
     * @return String
     */
    public static String pType(String msgType) {
        // Only text, audio and image map to "1", "2" and "3". MT_MAP, MT_READED, null and any
        // unknown tag fall through to "0".
        String str = "0";
        if (MT_TEXT.equals(msgType)) {
            str = "1";
        } else if (MT_AUDIO.equals(msgType)) {
            str = "2";
        } else if (MT_IMG.equals(msgType)) {
            str = "3";
        }
        return str;
    }

}
