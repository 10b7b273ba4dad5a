package cn.belnovia.activity.logs;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 请求/响应日志和crash闪退日志
 * The static methods append to two files in the app's storage (logs/request.txt and
 * logs/crash.txt); the screen shows one of them, the crash log when started with the "crash"
 * extra. The title-bar right button empties the file shown.
 */
public class ServerLogActivity extends BaseActivity {

	private static final String REQUEST_LOG = "request.txt";
	private static final String CRASH_LOG = "crash.txt";

	private TextView tv_log;
	private ScrollView sv_log;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_log);
		tv_log = (TextView) findViewById(R.id.tv_log);
		sv_log = (ScrollView) findViewById(R.id.sv_log);
		boolean crash = getIntent().getStringExtra("crash") != null;
		fileName = crash ? CRASH_LOG : REQUEST_LOG;
		textView_title.setText(crash ? "crash闪退日志" : "请求/响应日志");
		textView_right_title.setText("清空");
		showLog();
	}

	private void showLog() {
		String log = readFile(fileName);
		tv_log.setText(log.length() == 0 ? "暂无日志" : log);
		sv_log.post(new Runnable() {
			@Override
			public void run() {
				sv_log.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void doRightClick() {
		File file = getLogFile(fileName);
		if (file != null) {
			file.delete();
		}
		showLog();
	}

	/** 保存请求 */
	public static void saveRequest2File(RequestParams params, String url) {
		write(REQUEST_LOG, "request " + url + "\n" + (params == null ? "" : params.toString()));
	}

	/** 保存响应 */
	public static void saveResponse2File(String response) {
		write(REQUEST_LOG, "response\n" + response);
	}

	/** 保存收到的推送和透传消息 */
	public static void saveBroadcast2File(String content) {
		write(REQUEST_LOG, "broadcast\n" + content);
	}

	/** 保存一条带标题的记录 */
	public static void saveSpecialString2File(String title, String content) {
		write(REQUEST_LOG, title + "\n" + content);
	}

	/** 保存环信登录结果 */
	public static void saveHuXin(String username, boolean success, String error) {
		write(REQUEST_LOG, "huanxin login " + username + (success ? " success" : " fail") + "\n" + error);
	}

	public static void saveLog(String content) {
		write(REQUEST_LOG, content);
	}

	public static void record(String log) {
		write(REQUEST_LOG, log);
	}

	/** 保存捕获的异常 */
	public static void saveCatch2File(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		write(CRASH_LOG, writer.toString());
	}

	private static File getLogFile(String name) {
		if (App.getInstance() == null) {
			return null;
		}
		File dir = new File(App.getInstance().getFilesDir(), "logs");
		dir.mkdirs();
		return new File(dir, name);
	}

	private static synchronized void write(String name, String content) {
		File file = getLogFile(name);
		if (file == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			out.write(("[" + time + "] " + content + "\n\n").getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static synchronized String readFile(String name) {
		File file = getLogFile(name);
		if (file == null || !file.exists()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
