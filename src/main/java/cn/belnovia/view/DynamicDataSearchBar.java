/*
 * Search bar widget: an EditText from the search_bar layout with a clear button, an optional
 * search button and a microphone button that fills the field by iFlytek speech recognition. Every
 * text change refilters the attached adapter and reports the text to the listener, while the
 * buttons' visibility follows whether the field is empty. Recognized speech is appended with
 * punctuation and spaces stripped, and then passes through the same text-change path. The context
 * must be an Activity, as several steps cast it, and destroy() cancels and releases the recognizer
 * when the screen ends.
 */
package cn.belnovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.R;
import cn.belnovia.adapter.contact.DynamicDataSearchAdapter;
import cn.belnovia.utils.JsonParser;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DynamicDataSearchBar<T> extends LinearLayout {

	/**
	 * The bar's callbacks. Some screens name them onSearchSubmit, onSearchCancel and onSearchKey:
	 * onSearch, onClear and onKey hand on to those unless overridden. onSearchBarOpened comes to
	 * the listener set with setOpenListener when the text field gets the focus.
	 */
	public interface SearchListener {
		public default void onChanged(String text) {
		}

		public default void onSearch(String query) {
			onSearchSubmit(query);
		}

		public default void onClear() {
			onSearchCancel("");
		}

		public default void onKey(int keyCode, KeyEvent event, String text) {
			onSearchKey(keyCode, event, text);
		}

		public default void onSearchSubmit(String query) {
		}

		public default void onSearchCancel(String query) {
		}

		public default void onSearchKey(int keyCode, KeyEvent event, String text) {
		}

		public default void onSearchBarOpened() {
		}

		public default void closeSearch() {
		}

		public default void resetResultView() {
		}
	}

	/**
	 * The same callbacks for screens that name the text change onTextChanged and the clear
	 * onClearText; they also hear the keyboard's editor action and onClose when the text field
	 * loses the focus.
	 */
	public interface OnSearchListener extends SearchListener {
		/**
		 * Unlike SearchListener, onSearch and onTextChanged have no default here, so every
		 * implementation must supply them; onSearch no longer hands on to onSearchSubmit.
		 */
		public void onSearch(String text);

		public void onTextChanged(String text);

		public default void onChanged(String text) {
			onTextChanged(text);
		}

		public default void onClear() {
			onClearText();
		}

		public default void onClearText() {
		}

		public default void onClose() {
		}

		public default void onEditorAction(int actionId, KeyEvent event, String text) {
		}
	}

	/**
	 * Told when the clear button cancels the search.
	 */
	public interface OnCancelListener {
		public void onCancelButtonClick();
	}

	private Context context;
	private EditText query;
	private ImageButton clearSearch;
	private TextView searchBtn;
	/**
	 * One field serves both setListener and setOnSearchListener, so the later call replaces the
	 * earlier; editor actions and onClose reach it only when it is an OnSearchListener.
	 */
	private SearchListener listener;
	/**
	 * Only onSearchBarOpened is called on this one, when the field gains focus.
	 */
	private SearchListener openListener;
	private OnCancelListener cancelListener;
	/**
	 * Raw text from the last change, untrimmed, unlike getQueryText.
	 */
	private String searchStr;
	private DynamicDataSearchAdapter<T> adapter;

	//音频识别
	private static String TAG = "IatDemo";
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog iatDialog;
	//语音图片按钮
	private ImageButton imageButton_speech;
	private SharedPreferences mSharedPreferences;
	private Toast mToast;
	/**
	 * ASCII digits and letters accepted by the no-argument setDigits.
	 */
	private static String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 隐藏的View
	 */
	private View hideView;

	public DynamicDataSearchBar(Context context) {
		super(context);
		init(context);
	}

	public DynamicDataSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DynamicDataSearchBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The order matters: the layout must be inflated before the views are looked up, and they must
	 * exist before listeners are bound. Field initializers such as mInitListener run right after
	 * super(), so they are ready when init uses them.
	 */
	private void init(Context context) {
		this.context = context;
		initView();
		findView();
		bindView();
	}

	public String getQueryText() {
		return query.getText().toString().trim();
	}

	public void setQueryText(String queryText) {
		// The trimmed text goes through the text watcher like typed input, so the adapter and
		// listener are updated.
		query.setText(queryText.trim());
	}

	/**
	 * 设置输入字符长度
	 * 
	 * @param maxHeight
	 */
	public void setMaxLength(int maxHeight) {
		// Replaces every existing input filter with this single length limit.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxHeight) };
		query.setFilters(filters);
	}

	/**
	 * 隐藏话筒
	 */
	public void hideSpeech() {
		// The flag stops the text watcher from making the microphone visible again.
		isHideSpeech = true;
		imageButton_speech.setVisibility(View.GONE);
	}

	private boolean isHideSpeech = false;

	/**
	 * 显示搜索按钮
	 */
	public void showSearchBtn() {
		// Only sets the flag; the button appears on the next non-empty text change.
		isShowSearchBtn = true;
	}

	private boolean isShowSearchBtn = false;

	/**
	 * 设置输入特征字符
	 */
	public void setDigits() {
		// Swaps the key listener so keyboard input is limited to the characters in DIGITS.
		query.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
	}

	/**
	 * 设置输入特征字符
	 * 
	 * @param digits
	 */
	public void setDigits(String digits) {
		query.setKeyListener(DigitsKeyListener.getInstance(digits));
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.search_bar, this);
	}

	public void setAdapter(DynamicDataSearchAdapter<T> adapter) {
		this.adapter = adapter;
	}

	/**
	 * 页面销毁时
	 */
	public void destroy() {
		// 退出时释放连接
		mIat.cancel();
		mIat.destroy();
	}

	private void findView() {
		query = (EditText) this.findViewById(R.id.query);
		clearSearch = (ImageButton) this.findViewById(R.id.search_clear);
		//添加语音控制----------------------------
		imageButton_speech = (ImageButton) this
				.findViewById(R.id.imageButton_speech);
		searchBtn = (TextView) this.findViewById(R.id.searchBtn);
	}

	private void bindView() {
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Non-empty text shows the clear button, the search button if enabled, hides
				// hideView and makes the microphone invisible while keeping its space; empty text
				// reverses this and also closes the keyboard.
				searchStr = editable.toString();
				if (searchStr.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					if (isShowSearchBtn) {
						searchBtn.setVisibility(View.VISIBLE);
					}
					if (hideView != null) {
						hideView.setVisibility(View.GONE);
					}
					// 添加语音控制----------------------------
					if (!isHideSpeech) {
						imageButton_speech.setVisibility(View.INVISIBLE);
					}
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
					searchBtn.setVisibility(View.GONE);
					if (hideView != null) {
						hideView.setVisibility(View.VISIBLE);
					}
					// 添加语音控制----------------------------
					if (!isHideSpeech) {
						imageButton_speech.setVisibility(View.VISIBLE);
					}
					// 清空-隐藏键盘
					try {
						// A context that is not an Activity, or a window with no focused view,
						// throws here; the exception is swallowed so the filtering and listener
						// call below still run.
						InputMethodManager inputMethodManager = (InputMethodManager) ((Activity) context)
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// 得到InputMethodManager的实例
						if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
							// 如果输入法开关是关闭的，说明没数据，则不调用隐藏法方法
							inputMethodManager.hideSoftInputFromWindow(
									((Activity) context).getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					} catch (Exception e) {
					}

				}
				// Filtering and the listener both get the raw text, surrounding spaces included,
				// on every change, whether typed, pasted, cleared or appended by speech.
				if (adapter != null) {
					adapter.getFilter().filter(searchStr.toString());
				}
				if (listener != null) {
					listener.onChanged(searchStr.toString());
				}
			}
		});
		query.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (listener != null) {
					listener.onKey(keyCode, event, getQueryText());
				}
				// Returning false lets the EditText go on handling the key normally.
				return false;
			}
		});
		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (listener instanceof OnSearchListener) {
					((OnSearchListener) listener).onEditorAction(actionId, event, getQueryText());
				}
				// Returning false lets the default editor action still run.
				return false;
			}
		});
		query.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus notifies only openListener; losing it notifies only listener, and
				// only if it is an OnSearchListener.
				if (hasFocus) {
					if (openListener != null) {
						openListener.onSearchBarOpened();
					}
				} else if (listener instanceof OnSearchListener) {
					((OnSearchListener) listener).onClose();
				}
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Sends the trimmed text.
					listener.onSearch(getQueryText());
				}
			}
		});
		clearSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 全局隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) ((Activity) context)
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					// 如果输入法开关是关闭的，说明没数据，则不调用隐藏法方法
					inputMethodManager.hideSoftInputFromWindow(query.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Clearing fires the text watcher first, so the adapter is refiltered and
				// onChanged("") is called before onClear and then onCancelButtonClick.
				query.getText().clear();
				if (listener != null) {
					listener.onClear();
				}
				if (cancelListener != null) {
					cancelListener.onCancelButtonClick();
				}
			}
		});

		//----------------以下代码为讯飞语音识别
		SpeechUtility.createUtility(context, SpeechConstant.APPID + "="
				+ ((Activity) context).getString(R.string.app_id));
		// Both the recognizer and the dialog report to mInitListener, which enables the text field
		// when initialization succeeds.
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		iatDialog = new RecognizerDialog(context, mInitListener);
		// Holds the speech preferences read by setParam and by the microphone click.
		mSharedPreferences = ((Activity) context).getSharedPreferences(
				"com.iflytek.setting", Activity.MODE_PRIVATE);
		// One toast is reused by showTip, so a new tip replaces the shown text instead of stacking
		// another toast.
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		setSpeechClick();
	}

	/**
	 * 设置隐藏的View
	 * 
	 * @param view
	 */
	public void setHideView(View view) {
		this.hideView = view;
	}

	//------------------------------讯飞语音识别设置-----------------------------------
	private void setSpeechClick() {
		imageButton_speech.setOnClickListener(new OnClickListener() {
			int ret = 0; // 函数调用返回值

			@Override
			public void onClick(View v) {
				// Clearing the field runs the text watcher with empty text, so the keyboard closes
				// and the adapter is refiltered before listening starts.
				query.setText(null); // 清空显示内容
				// 设置参数
				setParam();
				// Parameters are reapplied on every click so changed preferences take effect. The
				// preference defaults to true, which uses the SDK's dialog; otherwise recognition
				// starts directly and a non-success code is shown as a toast.
				boolean isShowDialog = mSharedPreferences.getBoolean(
						((Activity) context).getString(R.string.pref_key_iat_show), true);
				if (isShowDialog) {
					// 显示听写对话框
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
					showTip(((Activity) context)
							.getString(R.string.text_begin));

				} else {
					// 不显示听写对话框
					ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						showTip("听写失败,错误码：" + ret);
					} else {
						showTip(((Activity) context)
								.getString(R.string.text_begin));
					}
				}
			}
		});
	}

	/**
	 * 转写参数设置
	 */
	public void setParam() {
		// Any stored value other than en_us is treated as a Chinese accent and passed as ACCENT,
		// with mandarin as the default.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences
				.getString("iat_vadbos_preference", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences
				.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences
				.getString("iat_punc_preference", "1"));
		// 设置音频保存路径
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				"/sdcard/iflytek/wavaudio.pcm");
	}

	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code == ErrorCode.SUCCESS) {
				// 初始化成功，允许输入
				query.setEnabled(true);
			}
		}
	};

	/**
	 * 识别监听器。 --初始化语音
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every partial result is appended, not only the last, after replaceSymbol removes
			// punctuation and whitespace; moving the selection to the end keeps the caret after
			// the new text.
			String text = JsonParser.parseIatResult(results.getResultString());
			text = replaceSymbol(text);
			query.append(text);
			query.setSelection(query.length());
		}

		@Override
		public void onVolumeChanged(int volume) {
			// Shown on every volume change, reusing the single toast.
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}
	};

	/**
	 * 听写对话框监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Same handling as recognizerListener.onResult, for results delivered through the
			// dialog.
			String text = JsonParser.parseIatResult(results.getResultString());
			text = replaceSymbol(text);
			query.append(text);
			query.setSelection(query.length());
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}
	};

	// 按当前输入过滤适配器数据
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			adapter.getFilter().filter(searchStr.toString());
		}
	};

	/**
	 * Posts to the UI thread, so tips can be shown from whatever thread the SDK callbacks use.
	 */
	private void showTip(final String str) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	public String replaceSymbol(String str) {
		// Removes ASCII ! ; , . ? ~, the full-width marks in the class and any whitespace; for
		// example "你好， 世界。" becomes "你好世界". The ASCII colon is not in the class and stays.
		String regEx = "[!;,.?~！……；：。，、？\\s]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);

		return m.replaceAll("").trim();
	}
	//------------------------------讯飞语音识别设置-----------------------------------

	// --获取讯飞语音
	public SpeechRecognizer getmIat() {
		return mIat;
	}

	public void setHint(int resid) {
		query.setHint(resid);
	}

	public EditText getEditText() {
		return query != null ? query : null;
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	public void setOpenListener(SearchListener openListener) {
		this.openListener = openListener;
	}

	public void setListenerCancelBtn(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Closes the soft keyboard of the text field.
	 */
	public void hideSuggestions() {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}

	/**
	 * Takes the focus away from the text field.
	 */
	public void clearSearchFocus() {
		// Losing focus fires the focus listener, so an OnSearchListener gets onClose.
		query.clearFocus();
	}

}
