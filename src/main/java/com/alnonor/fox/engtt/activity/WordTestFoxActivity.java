/*
 * Runs a word dictation test over the words of one page. onCreate loads the page's word list and
 * prepares its audio, then initData shows the word at index in one of two randomly chosen modes.
 * In one mode the word's audio plays automatically and all text is hidden; in the other only the
 * Chinese meaning is shown. submission grades the typed answer, reveals the word, and adds to
 * running counts and an error list held in a WordTestFox. After 1.5 s it either shows the next
 * word or opens WordTestResultFoxActivity with that result, while onAudioPlaying and playNum
 * together repeat each play a set number of times.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.model.WordAnchorFox;
import com.alnonor.fox.engtt.model.WordTestFox;
import com.alnonor.fox.engtt.widget.BookFoxResources;
import com.alnonor.fox.engtt.widget.WordVoicePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.SystemBarTintManager;

/**
 * Description: 课文听写
 *
 */
public class WordTestFoxActivity extends BaseActivity implements View.OnClickListener, WordVoicePlayer.OnAudioPlayingListener {
	private static final String TAG = "WordTestActivity";

	private TextView tv_tips;
	private EditText et_eng_test;
	private TextView tv_tijiao;
	private TextView tv_word_explanation_1;
	private TextView tv_word_explanation_2;
	private TextView tv_symbol;
	private TextView tv_word_text;
	private ImageView iv_paly_1;
	private ImageView iv_paly_2;
	private ImageView iv_is_yes;
	private AnimationDrawable animationDrawable;
	private WordVoicePlayer audioLoader;
	/**
	 * Position of the current word in anchors. initData, tips, submission and playback all read
	 * anchors.get(index), so anchors must hold at least one word before initData first runs.
	 */
	private int index = 0;
	/**
	 * Selects which page's words, audio and paragraphs are loaded, and is passed on to the result
	 * screen so it knows which page was tested.
	 */
	private int page = 1;//页码

	private List<WordAnchorFox> anchors;
	/**
	 * Created lazily on the first submission and only ever appended to, so it keeps the wrong
	 * answers in the order they were given.
	 */
	private List<WordTestFox.ErrorWord> mErrorWordList;
	/**
	 * Built on the first submission and refreshed after each one, so it always holds the totals so
	 * far; this is the object the result screen receives as "data".
	 */
	private WordTestFox mWordTestFox;
	private int correctNum = 0;//正确数
	private int errorNum = 0;//错误数

	public static Intent createIntent(Context context) {
		return new Intent(context, WordTestFoxActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_word_test_fox);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);

		// The page is read before any loading because all three resource calls depend on it; a
		// missing extra gives page 1.
		page = getIntent().getIntExtra("page", 1);
		anchors = BookFoxResources.getWordAnchor(context, page);
		audioLoader = new WordVoicePlayer();
		audioLoader.prepare(BookFoxResources.getWordAnchorAudio(this, page), BookFoxResources.getWordAudioParagraphs(this, page), page);
		audioLoader.setOnAudioPlayingListener(this);

		// random must exist before initData, which draws the mode. anchors and audioLoader are set
		// earlier for the same reason, since initData reads the first word and may schedule
		// playback.
		random = new Random();
		initView();
		initData();
		initEvent();
	}

	Random random;
	/**
	 * True for the mode that plays audio and hides the text. It is drawn anew for each word in
	 * initData and read by submission and tips to decide which views to reveal.
	 */
	private boolean isTipsType;
	/**
	 * Counts plays of the current word. onAudioPlaying keeps replaying until it reaches 2, and
	 * submission resets it to 0.
	 */
	private int playNum = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released and the animation stopped so neither keeps running after the
		// screen is gone.
		if (audioLoader != null)
			audioLoader.stopAndRelease();
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu has no content.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home:
				finish();
				break;
			case R.id.iv_paly_1:
				playMp3(iv_paly_1);
				break;
			case R.id.iv_paly_2:
				playMp3(iv_paly_2);
				break;
			case R.id.tv_tijiao://提交
				submission();
				break;
			case R.id.tv_tips://提示
				tips();
				break;
		}
	}

	/**
	 * Acts as a toggle. If the last started animation is running, it is stopped, reset to its
	 * first frame and the audio paused. Otherwise the current word's audio is played by its seq
	 * and the given image's drawable, which must be an AnimationDrawable, is started and kept in
	 * animationDrawable so other methods can stop it.
	 */
	private void playMp3(ImageView iv_paly) {
		if ((animationDrawable != null && animationDrawable.isRunning())) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
			audioLoader.pause();
		} else {
			if (audioLoader != null) {
				audioLoader.play(anchors.get(index).getSeq());
			}
			animationDrawable = (AnimationDrawable) iv_paly.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * Stops playback, hides the submit button and reveals the word, symbol and meaning, using a
	 * different view set for each mode. Then it grades the answer and schedules the move to the
	 * next word.
	 */
	private void submission() {
		if (audioLoader != null) {
			audioLoader.pause();
			playNum = 0;
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
		iv_is_yes.setVisibility(View.VISIBLE);
		tv_tijiao.setVisibility(View.GONE);
		if (isTipsType) {
			iv_paly_1.setVisibility(View.VISIBLE);
			iv_paly_2.setVisibility(View.GONE);
			tv_word_explanation_1.setVisibility(View.GONE);
			tv_word_explanation_2.setVisibility(View.VISIBLE);
			tv_symbol.setVisibility(View.VISIBLE);
			tv_word_text.setVisibility(View.VISIBLE);
		} else {
			iv_paly_1.setVisibility(View.GONE);
			iv_paly_2.setVisibility(View.VISIBLE);
			tv_word_explanation_1.setVisibility(View.VISIBLE);
			tv_word_explanation_2.setVisibility(View.VISIBLE);
			tv_symbol.setVisibility(View.VISIBLE);
			tv_word_text.setVisibility(View.VISIBLE);
		}

		if (mErrorWordList == null) {
			mErrorWordList = new ArrayList<>();
		}

		// Case is ignored, and "@" in the stored word is mapped to an apostrophe, so typed "don't"
		// matches stored "Don@t". Spaces are not trimmed, so "apple " does not match "apple".
		if (et_eng_test.getText().toString().toLowerCase().equals(anchors.get(index).getEng().toLowerCase().replace("@", "'"))) {
			iv_is_yes.setImageResource(R.mipmap.yes);
			correctNum++;
		} else {
			iv_is_yes.setImageResource(R.mipmap.no);
			errorNum++;
			// A wrong answer keeps a copy of the word's fields plus the exact text typed, with "@"
			// again shown as an apostrophe.
			WordTestFox.ErrorWord errorWord = new WordTestFox.ErrorWord();
			errorWord.setChinese(anchors.get(index).getChinese());
			errorWord.setEnd(anchors.get(index).getEnd());
			errorWord.setEng(anchors.get(index).getEng().replace("@", "'"));
			errorWord.setSeq(anchors.get(index).getSeq());
			errorWord.setStart(anchors.get(index).getStart());
			errorWord.setSymbol(anchors.get(index).getSymbol());
			errorWord.setUnit(anchors.get(index).getUnit());
			errorWord.setInpuErrorWord(et_eng_test.getText().toString());
			mErrorWordList.add(errorWord);
		}
		if (mWordTestFox == null) {
			mWordTestFox = new WordTestFox();
		}
		// Counts and the list are written on every submission, so the object is already complete
		// when the last word hands it on.
		mWordTestFox.setCorrectNum(correctNum);
		mWordTestFox.setErrorNum(errorNum);
		mWordTestFox.setErrorWord(mErrorWordList);

		// The index advances in the delayed step, so during the 1.5 s pause tips and play still
		// act on the answered word. The submit button stays hidden until initData shows it again,
		// which stops a second submit for the same word.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A test left during the pause goes no further.
				if (isAlive() == false) {
					return;
				}
				if (++index < anchors.size()) {
					initData();
				} else {
					finish();
					Intent intent = WordTestResultFoxActivity.createIntent(context);
					intent.putExtra("page", page);
					intent.putExtra("data", mWordTestFox);
					toActivity(intent);
				}
			}
		}, 1500);

	}

	/**
	 * Fills the same fields as initData and makes them visible with the same layout submission
	 * uses, but does not grade, count or advance. In the audio mode only the second explanation
	 * view is shown.
	 */
	private void tips() {
		tv_word_text.setText(anchors.get(index).getEng().replace("@", "'"));
		tv_symbol.setText("[" + anchors.get(index).getSymbol() + "]");
		tv_word_explanation_1.setText(anchors.get(index).getChinese());
		tv_word_explanation_2.setText(anchors.get(index).getChinese());
		if (isTipsType) {
			iv_paly_1.setVisibility(View.VISIBLE);
			iv_paly_2.setVisibility(View.GONE);
			tv_word_explanation_1.setVisibility(View.GONE);
			tv_word_explanation_2.setVisibility(View.VISIBLE);
			tv_symbol.setVisibility(View.VISIBLE);
			tv_word_text.setVisibility(View.VISIBLE);
		} else {
			iv_paly_1.setVisibility(View.GONE);
			iv_paly_2.setVisibility(View.VISIBLE);
			tv_word_explanation_1.setVisibility(View.VISIBLE);
			tv_word_explanation_2.setVisibility(View.VISIBLE);
			tv_symbol.setVisibility(View.VISIBLE);
			tv_word_text.setVisibility(View.VISIBLE);
		}
	}

	/*************************************************************************************************/
	/********************************               start                 ********************************/
	/******************************** 初始化： initView/initData/initEvent ********************************/
	/*************************************************************************************************/

	@Override
	public void initEvent() {//必须调用
		findView(R.id.btn_home).setOnClickListener(this);
		iv_paly_1.setOnClickListener(this);
		iv_paly_2.setOnClickListener(this);
		tv_tijiao.setOnClickListener(this);
		tv_tips.setOnClickListener(this);
		// The submit button's background shows whether the field holds any text. initData resets
		// it to the empty-state background after clearing the field.
		et_eng_test.addTextChangedListener(new TextWatcher() {
			//输入框输入字符改变的监听
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				if (TextUtils.isEmpty(s.toString())) {
					tv_tijiao.setBackgroundResource(R.drawable.test_edit_tijiao_bg);
				} else {
					tv_tijiao.setBackgroundResource(R.drawable.test_edit_tijiao_bg_2);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initView() {//必须调用
		tv_tips = findViewById(R.id.tv_tips);
		et_eng_test = findViewById(R.id.et_eng_test);
		tv_tijiao = findViewById(R.id.tv_tijiao);
		tv_word_explanation_2 = findViewById(R.id.tv_word_explanation_2);
		tv_word_explanation_1 = findViewById(R.id.tv_word_explanation_1);
		tv_symbol = findViewById(R.id.tv_symbol);
		tv_word_text = findViewById(R.id.tv_word_text);
		iv_paly_1 = findViewById(R.id.iv_paly_1);
		iv_paly_2 = findViewById(R.id.iv_paly_2);
		iv_is_yes = findViewById(R.id.iv_is_yes);

	}

	@Override
	public void initData() {//必须调用
		// An odd draw from 0 to 99 picks the audio mode, so each mode comes up about half the
		// time. For example, a draw of 37 gives 37 % 2 = 1 and the audio mode, while 42 gives the
		// meaning mode.
		if (random.nextInt(100) % 2 > 0) {
			isTipsType = true;//真true
		} else {
			isTipsType = false;//假false
		}
		// Every field is filled here even while hidden, so submission and tips only have to change
		// visibility.
		tv_word_text.setText(anchors.get(index).getEng().replace("@", "'"));
		tv_symbol.setText("[" + anchors.get(index).getSymbol() + "]");
		tv_word_explanation_1.setText(anchors.get(index).getChinese());
		tv_word_explanation_2.setText(anchors.get(index).getChinese());
		et_eng_test.setText("");
		tv_tijiao.setBackgroundResource(R.drawable.test_edit_tijiao_bg);
		tv_tijiao.setVisibility(View.VISIBLE);
		iv_is_yes.setVisibility(View.GONE);
		if (isTipsType) {
			iv_paly_1.setVisibility(View.VISIBLE);
			iv_paly_2.setVisibility(View.GONE);
			tv_word_explanation_1.setVisibility(View.GONE);
			tv_word_explanation_2.setVisibility(View.GONE);
			tv_symbol.setVisibility(View.GONE);
			tv_word_text.setVisibility(View.GONE);
			// After 200 ms, playNum goes from 0 to 1 before playMp3 starts the first play.
			// onAudioPlaying then replays once, taking playNum from 1 to 2, and stops at the next
			// end, so the word is heard twice.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (audioLoader != null) {
						playNum ++;
						playMp3(iv_paly_1);
					}
				}
			}, 200);
		} else {
			iv_paly_1.setVisibility(View.GONE);
			iv_paly_2.setVisibility(View.GONE);
			tv_word_explanation_1.setVisibility(View.VISIBLE);
			tv_word_explanation_2.setVisibility(View.GONE);
			tv_symbol.setVisibility(View.GONE);
			tv_word_text.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAudioPlaying(int sequence) {
		// 0: playback has finished
		if (sequence == 0) {
			// Traced from a manual tap with playNum at 0: the first end takes it 0→1 and replays,
			// the second 1→2 and replays, and the third stops, giving three plays. Resetting to 0
			// lets the next word start fresh.
			if (playNum == 2) {
				if (animationDrawable != null && animationDrawable.isRunning()) {
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);
				}
				playNum = 0;
			} else {
				playNum++;
				audioLoader.play(anchors.get(index).getSeq());
			}

		}
	}
	/*************************************************************************************************/
	/********************************                end                  ********************************/
	/******************************** 初始化： initView/initData/initEvent ********************************/
	/*************************************************************************************************/
}
