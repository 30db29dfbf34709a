/*
 * Shows one textbook page at a time as an image with tappable anchors, plays each anchor's audio,
 * and shows its Chinese text in a popup and a subtitle line. onCreate runs initView, initData and
 * initEvent in that order. initData restores the saved page and loads the page count, fetching
 * book data from the server when the stored version is 0. A one-shot layout listener sizes the
 * page view and then calls setImageViewData, which every page change also goes through to reload
 * the audio, anchors and image and to check the paid-page lock. Player callbacks reach the UI
 * through two broadcasts handled by the receiver, and the page number is saved on destroy and on
 * exit.
 */
package com.alnonor.fox.engtt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.util.HttpRequest;
import com.alnonor.fox.engtt.widget.AnchorFox;
import com.alnonor.fox.engtt.widget.AnchorIvOperationMode;
import com.alnonor.fox.engtt.widget.BookFoxResources;
import com.alnonor.fox.engtt.widget.ReadImageView;
import com.alnonor.fox.engtt.widget.VoiceFoxPlayer;

import java.util.TreeMap;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseBroadcastReceiver;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * The activity is its own listener for clicks, page turns, anchor clicks and drawing, dialogs and
 * audio progress; initEvent wires each one to the page view, the buttons and the player.
 */
public class BookFoxActivity extends BaseActivity implements  OnClickListener, OnLongClickListener, OnBottomDragListener, ReadImageView.OnPageTurnListener , ReadImageView.OnAnchorClickListener, ReadImageView.OnDrawAnchorListener, ItemDialog.OnDialogItemClickListener , VoiceFoxPlayer.OnAudioPlayingListener,AlertDialog.OnDialogButtonClickListener{
	private static final String TAG = "BookActivity";
	/**
	 * Chooses what an anchor tap does: CLICK plays the anchor's audio and shows its text, MARK
	 * toggles the anchor in markAnchors. This class never reassigns it.
	 */
	AnchorIvOperationMode anchorIvOM = AnchorIvOperationMode.CLICK;

	/**
	 * Outline paint for marked anchors; this paint and the two below are created lazily in
	 * initDrawTagAnchor.
	 */
	private Paint paintMark;

	private Paint paintMarkTextBack;
	private Paint paintMarkText;
	/**
	 * Offset from the text baseline to the text's vertical centre, used to centre the sequence
	 * number inside its circle.
	 */
	private float toCenterDistance;
	private int paintMarkTextBackRadius;
	private ReadImageView readTv;
	private ImageView mBtnPlay;
	private ImageView mBtnPause;
	private View activityBook;
	private LinearLayout llImgView;
	private TextView tv_title;
	private TextView tv_miaodian;
	private ImageView btn_next_page;
	private ImageView btn_previous_page;
	private ImageView iv_pay_mobile;
	private TextView tvChinese;
	/**
	 * Marked anchors keyed by anchor sequence; onAnchorClick toggles entries in MARK mode and
	 * onDrawAnchor outlines each one.
	 */
	TreeMap<Integer, AnchorFox> markAnchors;

	/**
	 * Time of the last back press, in milliseconds, used by the double-press exit in onKeyUp.
	 */
	private long firstTime = 0;
	private VoiceFoxPlayer audioLoader;
	public static final String CACHE_PATH_BOOK = "CACHE_PATH_BOOK";
	public static final String CACHE_KEY_BOOK_PAGE = "CACHE_KEY_BOOK_PAGE";

	/**
	 * Total page count; while it is 0, onPageTurn refuses every forward turn because page is
	 * already at least pageCount.
	 */
	private int pageCount = 0;
	/**
	 * Current page, 1-based, kept between 1 and pageCount by onPageTurn.
	 */
	private int page = 1;
	/**
	 * Sequence whose subtitle was last broadcast; 0 means nothing is playing.
	 */
	private int para=0;

	public static Intent createIntent(Context context) {
		return new Intent(context, BookFoxActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_activity_fox);
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
		initView();
		initData();
		initEvent();

		// Player progress comes back through these two actions, which onAudioPlaying sends, so the
		// receiver must be registered before audio can play.
		BaseBroadcastReceiver.register(this, receiver, Constant.BROADCAST_ACTION_PLAY_STOP);
		BaseBroadcastReceiver.register(this, receiver, Constant.BROADCAST_ACTION_SHOW_CHINESE);
	}

	@Override
	protected void onDestroy() {
		// Saves the page so that initData can restore it on the next launch.
		DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, page + "");
		BaseBroadcastReceiver.unregister(this, receiver);
		super.onDestroy();
		if (audioLoader != null) {
			audioLoader.stopAndRelease();
		}
		// Puts the fields back to their defaults once the activity is gone.
		page = 1;
		para=0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDialogItemClick(int requestCode, int position, String text) {
		if (position < 0) {
			position = 0;
		}
		if (requestCode == DIALOG_SET_MENU) {
			page = BookFoxResources.getBookMenus(context).get(text);
			setImageViewData();
		}
		tv_title.setText(BookFoxResources.getMenuList(context)[position]);
	}

	private static final int DIALOG_SET_MENU = 1;

	private void showItemDialog() {
		new ItemDialog(context, BookFoxResources.getMenuList(context), "课本目录", DIALOG_SET_MENU, this).show();
	}

	/**
	 * Back needs two presses within 2 seconds to exit. For example, a press at 10000 ms only
	 * records the time and shows a toast; a second press at 11500 ms (a 1500 ms gap) saves the
	 * page and ends the process. The save is done here because System.exit ends the process at
	 * once.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				showShortToast("再按一次退出");
				firstTime = secondTime; // 更新firstTime
			} else { // 两次按键小于2秒时，退出应用
				DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, page + "");
				moveTaskToBack(false);
				 System.exit(0);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Reloads everything for the current page in order: pause the old audio, prepare the new
	 * page's audio and paragraphs, set its anchors for the current book and its image, clear the
	 * highlighted anchor, and reset the buttons to the play state. It ends with checkPageLock,
	 * which may show the unlock dialog. The layout listener, onPageTurn and the catalogue dialog
	 * call it.
	 */
	protected void setImageViewData() {
		audioLoader.pause();
		audioLoader.prepare(BookFoxResources.getAnchorAudio(this, page), BookFoxResources.getAudioParagraphs(this, page), page);
		readTv.setAnchors(BookFoxResources.getAnchors(this, page, CurrentBookNo.getBookNo()));
		readTv.setImageBitmap(BookFoxResources.getAnchorImage(this, page));
		readTv.cleanCurrentClickAnchor();
		mBtnPlay.setVisibility(View.VISIBLE);
		mBtnPause.setVisibility(View.GONE);
		checkPageLock();
	}

	@Override
	public void onPageTurn(int direction) {
		if (direction == -1) {
			if (page <= 1) {
				showShortToast("已是第一页");
				btn_previous_page.setImageResource(R.mipmap.previous);
				btn_next_page.setImageResource(R.mipmap.next_yes);
				return;
			}
		} else if (direction == 1) {
			if (page >= pageCount) {
				showShortToast("已是最后一页");
				btn_previous_page.setImageResource(R.mipmap.previous_yes);
				btn_next_page.setImageResource(R.mipmap.next);
				return;
			}
		}
		btn_previous_page.setImageResource(R.mipmap.previous_yes);
		btn_next_page.setImageResource(R.mipmap.next_yes);
		page += direction;
		setImageViewData();
	}

	// 添加锚点的显示判断
	@Override
	public void onDrawAnchor(AnchorFox anchor, RectF rect, Canvas canvas) {
		if (markAnchors != null && markAnchors.size() > 0) {
			initDrawTagAnchor();
			for (int key : markAnchors.keySet()) {
				if (markAnchors.get(key).equals(anchor)) {
					canvas.drawRoundRect(rect, readTv.drawRoundRectRadius, readTv.drawRoundRectRadius, paintMark);
					canvas.drawCircle(rect.centerX(), rect.centerY() - rect.height() / 2 - paintMarkTextBackRadius, paintMarkTextBackRadius, paintMarkTextBack);
					canvas.drawText(String.valueOf(anchor.sequence), rect.centerX(), rect.centerY() - rect.height() / 2 - paintMarkTextBackRadius - toCenterDistance,
							paintMarkText);
				}
			}
		}
	}

	public void initDrawTagAnchor() {
		// Each paint is built once, on first use, with sizes taken from the page view's dp
		// conversion: a 7 dp circle radius and 11 dp text.
		if (paintMarkTextBackRadius <= 0) {
			paintMarkTextBackRadius = readTv.dpToPx(7);
		}
		if (paintMarkTextBack == null) {
			paintMarkTextBack = new Paint();
			paintMarkTextBack.setColor(Color.RED);// 背景颜色
			paintMarkTextBack.setStyle(Paint.Style.FILL);// 画实心
			paintMarkTextBack.setAntiAlias(true);
		}

		if (paintMarkText == null) {
			paintMarkText = new Paint();
			paintMarkText.setColor(Color.WHITE);
			paintMarkText.setTextSize(readTv.dpToPx(11));
			paintMarkText.setStyle(Paint.Style.FILL);// 画实心
			paintMarkText.setTextAlign(Align.CENTER);
			FontMetrics fms = paintMarkText.getFontMetrics();
			// The font's top is negative and its bottom positive. For example, with top -12 and
			// bottom 3 this gives -4.5, so the baseline drops 4.5 px below the circle centre and
			// the glyphs end up centred on it.
			toCenterDistance = fms.top / 2f + fms.bottom / 2f; // 基线中间点到最中心的距离
		}

		if (paintMark == null) {
			paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintMark.setStrokeWidth(3);
			paintMark.setStyle(Paint.Style.STROKE);
			paintMark.setStrokeCap(Paint.Cap.ROUND);
			paintMark.setColor(Color.RED);
		}
	}

	private PopupWindow popuWindow;

	// 锚点点击事件方法
	@Override
	public void onAnchorClick(AnchorFox anchor, int sequence, float x, float y, float touchX, float touchY) {
		if (checkPageLock()) {
			return;
		}
		if (anchorIvOM.equals(AnchorIvOperationMode.CLICK)) {
			if (popuWindow != null) {
				popuWindow.dismiss();
			}
			if (audioLoader.getPlayMode() != 2) {
				showTextPopu(anchor, touchX, touchY);
				readTv.setCurrentClickAnchor(anchor);
			}
			if (audioLoader != null) {
				audioLoader.play(anchor.sequence);
			}
		} else if (anchorIvOM.equals(AnchorIvOperationMode.MARK)) {
			// MARK mode toggles the anchor and redraws, so onDrawAnchor adds or removes its
			// outline.
			if (markAnchors.containsKey(anchor.sequence)) {
				markAnchors.remove(anchor.sequence);
				showShortToast("Clean Mark " + anchor.sequence);
			} else {
				markAnchors.put(anchor.sequence, anchor);
				showShortToast("Mark " + anchor.sequence);
			}
			readTv.postInvalidate();
		}
	}

	/**
	 * Builds a non-touchable popup with the anchor's Chinese text, dropped below tv_miaodian and
	 * shifted by the given point. Longer text is lifted higher so that the popup stays above the
	 * point: over 80, 40, 20 and 8 characters pick progressively smaller lifts.
	 */
	private void showTextPopu(final AnchorFox anchor, float touchX, float touchY) {
		View inflate = LayoutInflater.from(context).inflate(R.layout.popu_text_fox, null, false);
		TextView tvZhongwen = inflate.findViewById(R.id.tv_zhongwen);
		tvZhongwen.setText(anchor.chinese);
		popuWindow = new PopupWindow(inflate, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popuWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popuWindow.setOutsideTouchable(true);
		popuWindow.setTouchable(false);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// On screens narrower than 1080 px in play mode 2, the point is scaled from a 1080x1920
		// reference. For example, on a 720 px wide screen touchX 540 becomes 720 / (1080 / 540) =
		// 360.
		if (screenWidth < 1080 && audioLoader.getPlayMode() == 2) {
			float realty = screenHeight / (1920f / touchY);
			float realtx = screenWidth / (1080f / touchX);
			if (anchor.chinese.length() > 80) {
				popuWindow.showAsDropDown(tv_miaodian, (int) realtx - 40, (int) realty - 270);
			} else if (anchor.chinese.length() > 40) {
				popuWindow.showAsDropDown(tv_miaodian, (int) realtx - 40, (int) realty - 200);
			} else if (anchor.chinese.length() > 20) {
				popuWindow.showAsDropDown(tv_miaodian, (int) realtx - 40, (int) realty - 130);
			} else if (anchor.chinese.length() > 8) {
				popuWindow.showAsDropDown(tv_miaodian, (int) realtx - 40, (int) realty - 70);
			} else {
				popuWindow.showAsDropDown(tv_miaodian, (int) realtx - 40, (int) realty - 40);
			}

		} else {
			if (anchor.chinese.length() > 80) {
				popuWindow.showAsDropDown(tv_miaodian, (int) touchX - 20, (int) touchY - 330);
			} else if (anchor.chinese.length() > 40) {
				popuWindow.showAsDropDown(tv_miaodian, (int) touchX - 20, (int) touchY - 250);
			} else if (anchor.chinese.length() > 20) {
				popuWindow.showAsDropDown(tv_miaodian, (int) touchX - 20, (int) touchY - 170);
			} else if (anchor.chinese.length() > 8) {
				popuWindow.showAsDropDown(tv_miaodian, (int) touchX - 20, (int) touchY - 110);
			} else {
				popuWindow.showAsDropDown(tv_miaodian, (int) touchX - 20, (int) touchY - 70);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			showItemDialog();
			break;
		case R.id.btn_home:
			startActivity(MainFoxActivity.createIntent(context));
			overridePendingTransition(R.anim.bottom_push_in, R.anim.hold);
			exitAnim = R.anim.null_anim;
			enterAnim = R.anim.null_anim;
			finish();
			break;
		case R.id.btn_previous_page: // 上一页
			onPageTurn(-1);
			break;
		case R.id.btn_next_page: // 下一页
			onPageTurn(1);
			break;
		case R.id.btn_play:
			mBtnPlay.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.VISIBLE);
			if (audioLoader != null) {
				audioLoader.onSeekComplete(null);
			}
			break;
		case R.id.btn_pause:
			if (audioLoader != null) {
				audioLoader.pause();
			}
			mBtnPlay.setVisibility(View.VISIBLE);
			mBtnPause.setVisibility(View.GONE);
			break;
		case R.id.iv_pay_mobile:
			showPlayModelPopu();
			break;
		}
	}

	/**
	 * Shows a full-screen play-mode chooser, and tapping its background dismisses it. Mode 0 only
	 * changes the icon. Modes 1 and 2 also switch the buttons to the pause state. The popup is
	 * stored in the same popuWindow field as the text popup, so a later dismiss hits whichever
	 * popup was created last.
	 */
	private void showPlayModelPopu() {
		View inflate = LayoutInflater.from(context).inflate(R.layout.popu_play_model_fox, null, false);
		TextView tvDanjudiandu = inflate.findViewById(R.id.tv_danjudiandu);
		TextView tvDanjufudu = inflate.findViewById(R.id.tv_danjufudu);
		TextView tvDankefudu = inflate.findViewById(R.id.tv_dankefudu);
		inflate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow.dismiss();
			}
		});
		tvDanjudiandu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_pay_mobile.setImageResource(R.mipmap.icon_danjudiandu_1);
				audioLoader.setPlayMode(0);
				popuWindow.dismiss();
			}
		});
		tvDanjufudu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_pay_mobile.setImageResource(R.mipmap.icon_danjuxunhuan_1);
				audioLoader.setPlayMode(1);
				mBtnPlay.setVisibility(View.GONE);
				mBtnPause.setVisibility(View.VISIBLE);
				popuWindow.dismiss();
			}
		});
		tvDankefudu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_pay_mobile.setImageResource(R.mipmap.icon_dankexunhuan_1);
				audioLoader.setPlayMode(2);
				mBtnPlay.setVisibility(View.GONE);
				mBtnPause.setVisibility(View.VISIBLE);
				popuWindow.dismiss();
			}
		});
		popuWindow = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popuWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popuWindow.setOutsideTouchable(true);
		popuWindow.setTouchable(true);
		popuWindow.setAnimationStyle(R.style.pop_animation_play);
		popuWindow.showAtLocation(iv_pay_mobile, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Ignores a broadcast whose action is null or blank, or one that arrives when the activity is
	 * no longer alive. PLAY_STOP resets the buttons to play, and SHOW_CHINESE puts the "subtitle"
	 * extra into the subtitle line.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent == null ? null : intent.getAction();
			if ((isAlive() == false || StringUtil.isNotEmpty(action, true) == false)) {
				Log.e(TAG, "receiver.onReceive  isAlive() == false || StringUtil.isNotEmpty(action, true) == false >> return;");
				return;
			}
			if (Constant.BROADCAST_ACTION_PLAY_STOP.equals(action)) {
				mBtnPlay.setVisibility(View.VISIBLE);
				mBtnPause.setVisibility(View.GONE);
			} else if (Constant.BROADCAST_ACTION_SHOW_CHINESE.equals(action)) {
				tvChinese.setText(intent.getStringExtra("subtitle"));
			}
		}
	};

	/**
	 * Full-screen menu popup whose course entry opens the catalogue dialog; tapping elsewhere
	 * dismisses it.
	 */
	private void showMenuPopu() {
		View inflate = LayoutInflater.from(context).inflate(R.layout.popu_menu_fox, null, false);
		TextView tvKecheng = inflate.findViewById(R.id.tv_kecheng);
		tvKecheng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemDialog();
				popuWindow.dismiss();
			}
		});
		inflate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow.dismiss();
			}
		});
		popuWindow = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popuWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popuWindow.setOutsideTouchable(true);
		popuWindow.setTouchable(true);
		popuWindow.setAnimationStyle(R.style.pop_animation_menu);
		popuWindow.showAtLocation(iv_pay_mobile, Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
	}

	@Override
	public void onAudioPlaying(int sequence) {
		final AnchorFox anchorFox = readTv.getAnchors().get(sequence);
		if (sequence == 0) {
			para=0;
			Intent intent = new Intent();
			intent.setAction(Constant.BROADCAST_ACTION_PLAY_STOP);
			sendBroadcast(intent);
			return;
		}
		// The subtitle is broadcast only when the sequence changes, so repeated reports for the
		// same sentence don't resend it.
		if (this.para != sequence) {
			this.para = sequence;
			Intent intent = new Intent();
			intent.setAction(Constant.BROADCAST_ACTION_SHOW_CHINESE);
			intent.putExtra("subtitle", anchorFox.subtitle);
			sendBroadcast(intent);
		}

		// In mode 2, 100 ms later on the main thread, the old popup is closed and a new one is
		// shown and highlighted for the playing anchor. The point passed is the sum of each pair
		// of edges, which showTextPopu then scales.
		if (audioLoader.getPlayMode() == 2) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					if (popuWindow != null && popuWindow.isShowing()) {
						popuWindow.dismiss();
					}
					int centerX = anchorFox.right + anchorFox.left;
					int centerY = anchorFox.top + anchorFox.bottom;
					showTextPopu(anchorFox, centerX, centerY);
					readTv.setCurrentClickAnchor(anchorFox);
				}
			}, 100);
		}
	}

	@Override
	public void initView() {
		readTv = findViewById(R.id.anchor_iv);

		mBtnPlay = findViewById(R.id.btn_play);
		mBtnPause = findViewById(R.id.btn_pause);
		tv_title = findViewById(R.id.tv_title);
		tv_miaodian = findViewById(R.id.tv_miaodian);
		btn_next_page = findViewById(R.id.btn_next_page);
		btn_previous_page = findViewById(R.id.btn_previous_page);
		iv_pay_mobile = findViewById(R.id.iv_pay_mobile);
		activityBook = findViewById(R.id.book_activity);
		llImgView = findViewById(R.id.ll_img_view);
		tvChinese = findViewById(R.id.tv_chinese);
	}

	@Override
	public void initData() {
		// The player must exist before initEvent registers its listener and before the layout
		// listener calls setImageViewData.
		audioLoader = new VoiceFoxPlayer();
		readTv.setIShowClickableAnchor(false);
		String bookPage = DataKeeper.get(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE);
		// Restores the saved page only when the cached string is numeric; otherwise page stays 1.
		if (StringUtil.isNumber(bookPage)) {
			page = Integer.valueOf(bookPage);
		}
		// load from server
		int version = BookFoxResources.getBookVersion();
		// When the stored book version is 0, book data is requested. On success it is stored and
		// pageCount is read again. A null result is only logged, and an error code shows the
		// server's message.
		if (version == 0) {
			HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, CurrentBookNo.getBookNo(), version, new OnHttpResponseListener() {
				@Override
				public void onHttpResponse(int requestCode, String resultJson, Exception e) {
					Log.i(TAG, "getBookData resultJson:" + resultJson);
					ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
					if (result == null) {
						Log.e(TAG, "getBookData result null");
					} else if (result.getCode() != Constant.API_RESULT_CODE_OK) {
						showShortToast(result.getMsg());
						Log.e(TAG, "getBookData err:" + result.toString());
					} else {
						if (result.getData() != null) {
							BookFoxResources.storeBookInfo(BookFoxActivity.this, result.getData());
							pageCount = BookFoxResources.getPageCount(BookFoxActivity.this);
						} else {
							showShortToast("加载失败，请返回再试一次");
						}
					}
				}
			});
		}
		// Runs right away from whatever is already stored; the request above may update pageCount
		// later.
		pageCount = BookFoxResources.getPageCount(this);
	}

	@Override
	public void initEvent() {
		findView(R.id.btn_menu).setOnClickListener(this);
		findView(R.id.btn_home).setOnClickListener(this);
		findView(R.id.btn_previous_page).setOnClickListener(this);
		findView(R.id.btn_next_page).setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnPause.setOnClickListener(this);
		iv_pay_mobile.setOnClickListener(this);
		// 初始化自定义监听
		readTv.setOnAnchorClickListener(this);
		readTv.setOnDrawAnchorListener(this);
		readTv.setOnPageTurnListener(this);
		audioLoader.setOnAudioPlayingListener(this);
		// The page view's size is known only after layout, so the first page is loaded here. The
		// listener removes itself so this runs once.
		activityBook.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// 获取当前控件的宽高，但只有在界面绘制完成后才能够获取
				int width = llImgView.getWidth();
				int height = llImgView.getHeight();
				Log.i(TAG, "screen width:" + width + " height:" + height);
				// Keeps the page at a 6:9 (2:3) width-to-height ratio when the area is taller than
				// that. For example, 1080x1800 gives 9720 < 10800, so the height becomes 1620. A
				// shorter area is left as it is.
				if (width * 9 < height * 6) {
					height = width * 9 / 6;
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) readTv.getLayoutParams();
					layoutParams.width = width;
					layoutParams.height = height;
					readTv.setLayoutParams(layoutParams);
					Log.i(TAG, "setView Width:" + width + " height:" + height);
				}
				readTv.setParentWidthHeight(width, height);
				setImageViewData();
				activityBook.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Returns true and shows the unlock dialog (request code 0) when the page isn't free and there
	 * is no user, the user isn't logged in, or the user's book list lacks the current book. Free
	 * pages and owned books return false. The empty branch falls through to the dialog.
	 */
	private boolean checkPageLock() {
		if (!BookFoxResources.isPageFree(context, page)) {
			User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
			if (currentUser == null || (!XiaoxueFoxApplication.getInstance().isLoggedIn())
					||  currentUser.getBookNos().contains(CurrentBookNo.getBookNo()) == false) {
			} else {
				return false;
			}
			new AlertDialog(context, "", "当前内容需要解锁，是否解锁？", true, 0, this).show();
			return true;
		}
		return false;
	}

	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (isPositive == false) {
			return;
		}
		if (requestCode == 0) {
			if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
				 toActivity(LoginFoxActivity.createIntent(context));
				showShortToast("请先登录");
			} else {
				Intent intent = PayFoxActivity.createIntent(context);
				toActivity(intent);
			}
		}
	}
}
