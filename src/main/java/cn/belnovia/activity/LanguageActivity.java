/*
 * Presents a radio group of languages with a save label in the title bar; choosing an option only
 * shows a toast, confirming simplified Chinese or saying that the other four choices are not yet
 * available.
 */
package cn.belnovia.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.R;

/**
 * @ProjectName: Belnovia
 * @Description: 多语言
 */
public class LanguageActivity extends BaseActivity {
	
	private RadioGroup mRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		setView();
	  	setListener();
	}
	
	private void setView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_language);
		textView_right_title.setText(getString(R.string.save));
		textView_title.setText("多语言");
	}
	
	private void setListener(){
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
				// No language setting is stored here, and an id that matches none of the five
				// cases has no effect.
				switch(checkedId){
					case R.id.rb1:
						Toast.makeText(LanguageActivity.this, "中文简体", Toast.LENGTH_SHORT).show();
						break;
					case R.id.rb2:
						App.showToast("中文繁体暂时未开放");
						break;
					case R.id.rb3:
						App.showToast("English暂时未开放");
						break;
					case R.id.rb4:
						App.showToast("日语暂时未开放");
						break;
					case R.id.rb5:
						App.showToast("韩国语暂时未开放");
						break;
				}
	        }
		});
	}

}
