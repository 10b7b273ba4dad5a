/*
 * Appends plain-text debug records of one-to-one chats, group chats and login events, plus
 * exception text, to files on external storage. The saveChatInfo overloads and saveLoginLog each
 * build a record and a file name, then pass both to saveTxt2File. saveTxt2File frames the record
 * with separator lines and appends it under LOG_PATH. saveException2File does the same in a
 * separate folder. Both writers check the path with isInDirectory first and refuse a name that
 * resolves outside the target folder. The three record methods do nothing while the shared static
 * DEBUG flag is false.
 */
package cn.belnovia.im;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.belnovia.model.contact.GroupChatInfo;
import cn.belnovia.model.index.ChatInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录聊天记录用
 */
public class ChatLog {

    public static final String TAG = "ChatLog";
    /**
     * Checked at the start of both saveChatInfo overloads and of saveLoginLog; saveException2File
     * ignores it.
     */
    public static boolean DEBUG = true;
    private static ChatLog instance;
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Built once when the class loads, from the external storage root. It ends with a separator so
     * a file name can be appended directly.
     */
    public static final String LOG_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/belnovia" + "/log/";

    /**
     * Fallback file name used when the caller passes a null or empty name.
     */
    public static final String FILE_NAME = "chatInfo.txt";

    public static ChatLog getInstance() {
        if (instance == null) {
            instance = new ChatLog();
        }
        return instance;
    }

    private ChatLog() {

    }

    /**
     * 将字符串写入到文本文件中
     * 
     * @param strcontent 写入内容
     * @param sFileName 保存文件名
     * @return 成功返回空字符串，出错返回 null
     */
    private String saveTxt2File(String strcontent, String sFileName) {
        String strFilePath = null;
        if (TextUtils.isEmpty(sFileName)) {
            sFileName = FILE_NAME;
        }
        try {
            formatter.format(new Date());
            // The closing separator starts on its own line only when strcontent already ends with
            // a newline, as the chat records built below do.
            StringBuffer sb = new StringBuffer();
            sb.append("===========================================\n");
            sb.append(strcontent);
            sb.append("===========================================\n");
            // When storage is not mounted nothing is written, yet the method still falls through
            // and returns the empty string as if it had succeeded.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = LOG_PATH;
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                strFilePath = path + sFileName;
                // A name such as "../x" canonicalizes to a path outside LOG_PATH, so the write is
                // refused and null is returned.
                if (!isInDirectory(file, new File(strFilePath))) {
                    Log.e(TAG, "invalid file name: " + sFileName);
                    return null;
                }
                // The second argument opens the file in append mode, so records pile up across
                // calls instead of replacing the file.
                FileOutputStream fos = new FileOutputStream(strFilePath, true);
                fos.write(sb.toString().getBytes());
                fos.close();
            }

        } catch (Exception e) {
            // Any failure, including an IOException from resolving canonical paths, is logged and
            // reported by returning null.
            Log.e(TAG, "an error occured while writing file...", e);
            return null;
        }

        return "";
    }

    /**
     * 将字符串写入到文本文件中
     * 
     * @param strcontent 写入内容
     * @param sFileName 保存文件名
     * @return 成功返回空字符串，出错返回 null
     */
    public String saveException2File(String strcontent, String sFileName) {
        String strFilePath = null;
        if (TextUtils.isEmpty(sFileName)) {
            sFileName = FILE_NAME;
        }
        try {
            formatter.format(new Date());
            StringBuffer sb = new StringBuffer();
            sb.append("===========================================\n");
            sb.append(strcontent);
            sb.append("===========================================\n");
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // Unlike saveTxt2File, this writes under an xygException folder next to the log
                // folder, not under LOG_PATH.
                String path = Environment
                        .getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/belnovia" + "/xygException/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                strFilePath = path + sFileName;
                if (!isInDirectory(file, new File(strFilePath))) {
                    Log.e(TAG, "invalid file name: " + sFileName);
                    return null;
                }
                FileOutputStream fos = new FileOutputStream(strFilePath, true);
                fos.write(sb.toString().getBytes());
                fos.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
            return null;
        }

        return "";
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. Appending the
     * separator to the base keeps a sibling such as ".../logs/x" from matching the prefix
     * ".../log".
     */
    private static boolean isInDirectory(File dir, File target)
            throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    public void saveChatInfo(ChatInfo chatInfo) {
        if (!DEBUG)
            return;
        try {
            StringBuffer sb = new StringBuffer();
            String name = "";
            String chatId = "";
            if (chatInfo != null) {
                sb.append("time:" + chatInfo.getTime() + "\n");
                sb.append("from:" + chatInfo.getFromId() + "\n");
                sb.append("to:" + chatInfo.getToId() + "\n");
                sb.append("type:" + chatInfo.getType() + "\n");
                sb.append("content:" + chatInfo.getContent() + "\n");
                // The longer id becomes chatId and the shorter becomes name. For example, from
                // "12345" to "99" writes to chat_12345_99. When the lengths are equal, toId wins,
                // so the two directions of such a conversation land in different files.
                if (chatInfo.getFromId().length() > chatInfo.getToId().length()) {
                    chatId = chatInfo.getFromId();
                    name = chatInfo.getToId();
                } else {
                    chatId = chatInfo.getToId();
                    name = chatInfo.getFromId();
                }

                String fileName = String.format("chat_%s_%s", chatId, name);
                saveTxt2File(sb.toString(), fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void saveChatInfo(GroupChatInfo chatInfo) {
        if (!DEBUG)
            return;
        try {
            StringBuffer sb = new StringBuffer();
            if (chatInfo != null) {
                sb.append("group:" + chatInfo.getGroupName() + "\n");
                sb.append("from:" + chatInfo.getPersonId() + "\n");
                sb.append("to:" + chatInfo.getMyId() + "\n");
                sb.append("type:" + chatInfo.getMsgType() + "\n");
                sb.append("content:" + chatInfo.getMsgContent() + "\n");

                // All messages of a group go to one file keyed by the group name, whichever member
                // sent them.
                String fileName = String.format("groupChat_%s",
                        chatInfo.getGroupName());
                saveTxt2File(sb.toString(), fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void saveLoginLog(String str) {
        if (!DEBUG)
            return;
        try {
            StringBuffer sb = new StringBuffer();
            // A null or empty string writes nothing.
            if (!TextUtils.isEmpty(str)) {
                sb.append(str);

                String fileName = "Login_Openfire";
                saveTxt2File(sb.toString(), fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
