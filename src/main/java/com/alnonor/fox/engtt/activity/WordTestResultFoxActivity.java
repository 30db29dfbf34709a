/*
 * Shows the result of a word test. It reads the page number and the WordTestFox counts from the
 * launching Intent, computes a whole-number percentage, and fills a ring bar and a message chosen
 * by score band. Its buttons return, retry, or move on. The next button first stores page + 1
 * through DataKeeper and then opens the practice screen.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.model.WordTestFox;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.util.DataKeeper;

/**
 * Description:
 * 测试结果
 */
public class WordTestResultFoxActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WordTestResultActivity";
	/**
	 * Storage path and key under which the next button saves the following page number as text.
	 */
	public static final String CACHE_PATH_BOOK = "CACHE_PATH_WORD";
	public static final String CACHE_KEY_BOOK_PAGE = "CACHE_KEY_WORD_PAGE";
	private CircleSeekBar seekbar;
	private TextView tv_fenshu;
	private TextView tv_content;
	private TextView tv_chongxin;
	private TextView tv_next;

	private TextView tv_correctNum;//正确数
	private TextView tv_errorNum;//错误数
	private WordTestFox mWordTestFox;//测试结果详细
	private List<WordTestFox.ErrorWord> mErrorWordList;

	public static Intent createIntent(Context context) {
		return new Intent(context, WordTestResultFoxActivity.class);
	}

	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_test_result_fox);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);

		page = getIntent().getIntExtra("page", 1);
		// The result object the test screen sends under "data"; initData reads only its two
		// counts.
		mWordTestFox = (WordTestFox) getIntent().getSerializableExtra("data");

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home://返回
				finish();
				break;
			case R.id.tv_chongxin://重新
				toActivity(WordPracticeFoxActivity.createIntent(context));
				finish();
				break;
			case R.id.tv_next://下一篇
				// Saves page + 1 as a string, for example "4" after page 3, before opening
				// practice. Retry opens practice without saving anything.
				DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, (page + 1) + "");
				toActivity(WordPracticeFoxActivity.createIntent(context));
				finish();
				break;
		}

	}

	/*************************************************************************************************/
	/********************************               start                 ********************************/
	/******************************** 初始化： initView/initData/initEvent ********************************/
	/*************************************************************************************************/

	@Override
	public void initView() {//必须调用
		seekbar = findViewById(R.id.seekbar);
		tv_fenshu = findViewById(R.id.tv_fenshu);
		tv_content = findViewById(R.id.tv_content);
		tv_chongxin = findViewById(R.id.tv_chongxin);
		tv_next = findViewById(R.id.tv_next);
		tv_correctNum = findViewById(R.id.tv_correctNum);
		tv_errorNum = findViewById(R.id.tv_errorNum);

	}

	@Override
	public void initData() {//必须调用
		// The float cast makes the division fractional, and the int cast afterwards truncates. For
		// example, 3 correct and 1 wrong gives 3 / 4 = 0.75, times 100, which is 75.
		int fenshu = (int) ((float) mWordTestFox.getCorrectNum() / (mWordTestFox.getCorrectNum() + mWordTestFox.getErrorNum()) * 100);
		tv_fenshu.setText(fenshu + "");
		// The ring's maximum is the number answered and its fill the number correct, so it shows
		// the score.
		seekbar.setMaxProcess(mWordTestFox.getCorrectNum() + mWordTestFox.getErrorNum());
		seekbar.setCurProcess(mWordTestFox.getCorrectNum());
		// Four bands each get their own message: below 60, 60 to 69, 70 to 84, and 85 and up. A
		// score of 75 falls in the third band.
		if (fenshu < 60) {
			tv_content.setText("小朋友要使出吃奶的劲努力喽！");
		} else if (fenshu < 70) {
			tv_content.setText("小朋友还需要加油哦！");
		} else if (fenshu < 85) {
			tv_content.setText("不错哦！再努力一点就更完美了！");
		} else {
			tv_content.setText("哎呦！今天的记忆之星就是你了！");
		}
		tv_correctNum.setText(mWordTestFox.getCorrectNum() + "");
		tv_errorNum.setText(mWordTestFox.getErrorNum() + "");
	}

	@Override
	public void initEvent() {//必须调用
		findView(R.id.btn_home).setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_chongxin.setOnClickListener(this);
	}


	/*************************************************************************************************/
	/********************************                end                  ********************************/
	/******************************** 初始化： initView/initData/initEvent ********************************/
	/*************************************************************************************************/
}
