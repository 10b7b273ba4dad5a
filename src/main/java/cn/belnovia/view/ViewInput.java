/*
 * A reply input bar with a text field, a send button and an optional "@name:" prefix for the
 * person being replied to. The @-target id and name are set together by setAtTo. Both the text and
 * the target are cleared by clearTxt and by every setVisibility call, so showing or hiding the bar
 * always starts it empty.
 */
package cn.belnovia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.R;

/**
 * 输入框
 */
public class ViewInput extends LinearLayout {
	
	private LinearLayout llInput;
	private EditText etContent;
	private Button btnSend;
	private TextView tvAt;
	
	private Context context;
	/**
	 * Id of the person being replied to; it is kept separate from the displayed name and read
	 * through getAtId.
	 */
	private String id;// @给的人
	private String name;
	
	public ViewInput(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public ViewInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_input, this);

		llInput=(LinearLayout) findViewById(R.id.ll_input);
		etContent=(EditText) findViewById(R.id.et_content);
		tvAt=(TextView) findViewById(R.id.tv_at);
		btnSend=(Button) findViewById(R.id.btn_send);
		setName("");
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Registers one listener on both the send button and this whole view.
		btnSend.setOnClickListener(l);
		super.setOnClickListener(l);
	}

	public String getText(){
		// Returns the trimmed text, so input made only of spaces becomes "".
		return etContent.getText().toString().trim();
	}

	private void setText(String str){
		etContent.setText(str);
	}
	
	public void clearTxt(){
		setText("");
		setAtTo("", "");
	}
	
	public void setFocus(){
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus() ;
	}
	
	public EditText getEtContent() {
		return etContent;
	}
	
	public Button getBtnSend(){
		return btnSend;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Clears the text and the @-target on any visibility change, including when the view is
		// made visible.
		etContent.setText("");
		setAtTo("","");
	}
	
	public void setAtTo(String id,String name) {
		this.id=id;
		setName(name);
	}
	
	public String getAtId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		// An empty or null name hides the prefix. For example, "Tom" shows "@Tom:".
		if(TextUtils.isEmpty(name)){
			tvAt.setVisibility(View.GONE);
			tvAt.setText("");
		}else{
			tvAt.setVisibility(View.VISIBLE);
			tvAt.setText("@"+name+":");
		}
		this.name = name;
	}
	
}
