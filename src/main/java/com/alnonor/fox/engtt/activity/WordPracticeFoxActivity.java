/*
 * Shows one word unit of the current book as a pager of word cards, where each card plays its
 * word's audio twice while an animated icon runs, and a final extra card opens the word test.
 * onCreate restores the saved unit number from DataKeeper and clamps it to the units available. It
 * then loads that unit's anchors and prepares WordVoicePlayer before initView, initData and
 * initEvent run in that order. The fields playNum, playIndex and animationDrawable are shared by
 * page selection, card taps and the onAudioPlaying callback to drive the repeat-and-stop cycle.
 * Units after the second pass through checkPageLock, whose unlock dialog leads to login or
 * payment.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.model.Word;
import com.alnonor.fox.engtt.model.WordAnchorFox;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.util.HttpRequest;
import com.alnonor.fox.engtt.widget.BookFoxResources;
import com.alnonor.fox.engtt.widget.WordVoicePlayer;

import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * 单词跟读界面
 */
public class WordPracticeFoxActivity extends BaseActivity
        implements OnClickListener, ItemDialog.OnDialogItemClickListener
        , WordVoicePlayer.OnAudioPlayingListener, AlertDialog.OnDialogButtonClickListener {
    private static final String TAG = "WordPracticeActivity";

    /**
     * 创建启动本界面的Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WordPracticeFoxActivity.class);
    }


    /**
     * Built only by showMenuPopu, which both shows it and dismisses it from its own click
     * handlers.
     */
    private PopupWindow popuWindow;
    private TextView tv_title;
    /**
     * 选择单元课程目录的对话框标识
     */
    private static final int DIALOG_SET_MENU = 1;
    /**
     * Animation of the play icon on whichever card is sounding, so it can be stopped when another
     * card starts or playback ends.
     */
    private AnimationDrawable animationDrawable;
    /**
     * 每页单词列表
     */
    List<WordAnchorFox> anchors;
    /**
     * 音频加载器
     */
    private WordVoicePlayer audioLoader;
    /**
     * Units of the book, used for the range clamp in onCreate and as the entries of the unit
     * dialog.
     */
    List<Word> wordList;
    ViewPagerCardAdapter viewPagerCardAdapter;
    private ViewPager mViewCard;

    /**
     * DataKeeper path and key under which the 1-based unit number is saved as a string.
     */
    public static final String CACHE_PATH_BOOK = "CACHE_PATH_WORD";
    public static final String CACHE_KEY_BOOK_PAGE = "CACHE_KEY_WORD_PAGE";
    /**
     * 书总页数
     */
    private int pageCount = 0;

    /**
     * 显示页码
     */
    private int page = 1;

    /**
     * 重复播放次数
     */
    private int playNum = 0;
    /**
     * Index into anchors of the card being played, so onAudioPlaying can replay the same word.
     */
    private int playIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_practice_fox);
        //设置4.4+全透明状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(Color.TRANSPARENT);

        // Restores the unit from the last visit; when nothing is saved, page stays at its default
        // of 1.
        String cacheKeyPage = DataKeeper.get(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE);
        if (!TextUtils.isEmpty(cacheKeyPage)) {
            page = Integer.valueOf(cacheKeyPage);
        }

        //缓存页码超过单元数时修正为最后一个单元
        wordList = BookFoxResources.getWord(context);
        // Worked case: a saved "7" with only 5 units gives page 5, and 5 is written back at once
        // so later reads agree.
        if (page > wordList.size()) {
            page = wordList.size();
            DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, page + "");
        }
        // Anchors and audio must be loaded for the same unit, since initView and the adapter index
        // anchors by pager position.
        anchors = BookFoxResources.getWordAnchor(context, page);
        audioLoader = new WordVoicePlayer();
        audioLoader.prepare(BookFoxResources.getWordAnchorAudio(this, page)
                , BookFoxResources.getWordAudioParagraphs(this, page), page);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy so the next launch opens on the unit last shown, including
        // one chosen from the dialog.
        DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, page + "");
        super.onDestroy();
        if (audioLoader != null)
            audioLoader.stopAndRelease();
    }


    @Override
    public void onClick(View v) {//这里重写的是onClickListener的方法
        switch (v.getId()) {
            case R.id.btn_menu:
                //选择单词单元
                showItemDialog();
                break;

            case R.id.btn_home:
                // Switches to the main screen with a slide-in, and sets this activity's own enter
                // and exit animations to the null animation before finishing.
                startActivity(MainFoxActivity.createIntent(context));
                overridePendingTransition(R.anim.bottom_push_in, R.anim.hold);
                enterAnim = exitAnim = R.anim.null_anim;
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Also called again by onDialogItemClick after a unit change, so it rebuilds the adapter,
     * listener and delayed first play each time.
     */
    @Override
    public void initView() {//实现UI初始化
        tv_title = findViewById(R.id.tv_title);
        mViewCard = findViewById(R.id.id_viewpager);

        // A locked unit shows the unlock dialog and leaves the pager without an adapter.
        if (checkPageLock(true, page)) return;

        if (anchors == null) {
            return;
        }
        viewPagerCardAdapter = new ViewPagerCardAdapter();
        mViewCard.setAdapter(viewPagerCardAdapter);
        // The limit is one more than the number of cards, so every page, including the final test
        // page, stays instantiated instead of being destroyed.
        mViewCard.setOffscreenPageLimit(anchors.size() + 1);
        // A negative margin draws neighbouring cards overlapping the current one, which the scale
        // and alpha transformer then shrinks and fades.
        mViewCard.setPageMargin(-100);
        mViewCard.setPageTransformer(true, new ScaleAlphaPageTransformer());
        audioLoader.setOnAudioPlayingListener(this);

        mViewCard.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection restarts the count; a word card sets it to 1 before playing, so
                // onAudioPlaying will play it exactly once more.
                playNum = 0;
                if (position < anchors.size()) {
                    if (audioLoader != null) {
                        playNum++;
                        playIndex = position;
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                        // Any running icon is reset to its first frame first, so only the newly
                        // selected card animates.
                        View v = viewPagerCardAdapter.getPrimaryItem(position);
                        ImageView iv_paly = v.findViewById(R.id.iv_paly);
                        animationDrawable = (AnimationDrawable) iv_paly.getDrawable();
                        animationDrawable.start();
                        audioLoader.play(anchors.get(position).getSeq());
                    }

                } else {
                    // The test page has no word; setting 2 and pausing makes a later report of
                    // sequence 0 stop the animation instead of replaying a word.
                    playNum = 2;
                    audioLoader.pause();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ViewPager does not report selection of the initial page, so the first card is started by
        // hand; the delay gives the pager time to call setPrimaryItem, which getPrimaryItem relies
        // on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioLoader != null) {
                    playNum++;
                    playIndex = 0;
                    View v = viewPagerCardAdapter.getPrimaryItem(0);
                    ImageView iv_paly = v.findViewById(R.id.iv_paly);
                    animationDrawable = (AnimationDrawable) iv_paly.getDrawable();
                    animationDrawable.start();
                    audioLoader.play(anchors.get(0).getSeq());
                }
            }
        }, 200);
    }

    @Override
    public void initData() {
        // Unlike onCreate, this read is guarded by a numeric check, so a non-numeric saved value
        // leaves page unchanged.
        String cachePage = DataKeeper.get(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE);
        if (StringUtil.isNumber(cachePage)) {
            page = Integer.valueOf(cachePage);
        }

        int version = BookFoxResources.getBookVersion();
        //加载课程
        if (version == 0) {
            // Book data is fetched only when the stored version is 0. The request code is passed
            // through unchanged.
            HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, CurrentBookNo.getBookNo(), version, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    // The request code is not checked, since this listener serves only this one
                    // request.
                    Log.i(TAG, "getBookData resultJson:" + resultJson);
                    //解析
                    ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                    if (result == null) {
                        Log.e(TAG, "getBookData result null");
                    } else if (result.getCode() != Constant.API_RESULT_CODE_OK) {
                        showShortToast(result.getMsg());
                        Log.e(TAG, "getBookData err:" + result.toString());
                    } else {
                        if (result.getData() == null) {
                            showShortToast("加载失败，请返回再试一次");
                        } else {
                            // After fresh data is stored, pageCount is read again so it reflects
                            // the new book info.
                            BookFoxResources.storeBookInfo(WordPracticeFoxActivity.this, result.getData());
                            pageCount = BookFoxResources.getPageCount(WordPracticeFoxActivity.this);
                        }
                    }
                }
            });
        }
        // Reads the page count from what is stored at this moment; when a fetch is made, its
        // callback updates the value again later.
        pageCount = BookFoxResources.getPageCount(this);
    }

    @Override
    public void initEvent() {//页面点击事件处理
        findView(R.id.btn_menu).setOnClickListener(this);
        findView(R.id.btn_home).setOnClickListener(this);
    }

    @Override
    public void onAudioPlaying(int sequence) {
        // Sequence 0 drives the two-play cycle: with playNum 1 it becomes 2 and the same word
        // plays again; with playNum 2 it resets to 0 and the icon stops on its first frame.
        if (sequence == 0) {
            if (playNum == 2) {//播放完成后停止动画效果
                playNum = 0;
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            } else {
                playNum++;
                audioLoader.play(anchors.get(playIndex).getSeq());
            }
        }

    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (isPositive == false) {
            return;
        }
        // Request code 0 is the one used by the unlock alert in checkPageLock; a confirmed unlock
        // goes to login when signed out, otherwise to payment.
        if (requestCode == 0) {
            if (XiaoxueFoxApplication.getInstance().isLoggedIn() == false) {
                toActivity(LoginFoxActivity.createIntent(context));
                showShortToast("请先登录");
            } else {
                toActivity(PayFoxActivity.createIntent(context));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so no options menu entries are shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /*************************************************
     ************************ dialog ************************
     *************************************************/

    /**
     * 显示单元目录对话框
     */
    private void showItemDialog() {
        // Dialog positions match wordList indexes, so a chosen position p maps to unit p + 1 in
        // onDialogItemClick.
        String[] items = new String[wordList.size()];
        for (int i = 0; i < wordList.size(); i++) {
            items[i] = wordList.get(i).getName();
        }
        ItemDialog dialog = new ItemDialog(context, items, "单词单元目录", DIALOG_SET_MENU, this);
        dialog.show();
    }

    /******************
     * dialog点击事件回调
     ***************************/
    @Override
    public void onDialogItemClick(int requestCode, int position, String item) {
        // A negative position is treated as the first unit.
        if (position < 0) {
            position = 0;
        }
        switch (requestCode) {
            case DIALOG_SET_MENU:
                //跳转到指定页面

                if (checkPageLock(true, position + 1)) return;
                page = position + 1;

                // Anchors and audio are reloaded for the new unit before initView builds a new
                // adapter over them.
                anchors = BookFoxResources.getWordAnchor(context, page);
                audioLoader.prepare(BookFoxResources.getWordAnchorAudio(this, page)
                        , BookFoxResources.getWordAudioParagraphs(this, page), page);

                initView();
                break;
        }

    }

    private void showMenuPopu() {
        View viewCouse = LayoutInflater.from(context).inflate(R.layout.popu_menu_fox, null, false);
        TextView tv_kecheng = viewCouse.findViewById(R.id.tv_kecheng);
        tv_kecheng.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemDialog();
                popuWindow.dismiss();
            }
        });
        // Tapping anywhere on the full-screen backdrop closes the popup.
        viewCouse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
            }
        });
        // Focusable and full-screen with a transparent background, so it overlays the whole
        // activity and outside touches dismiss it.
        popuWindow = new PopupWindow(viewCouse, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popuWindow.setOutsideTouchable(true);
        popuWindow.setTouchable(true);
        popuWindow.setAnimationStyle(R.style.pop_animation_menu);
        popuWindow.showAtLocation(tv_title, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * Holds one card per anchor plus a last page that opens the word test.
     */
    private class ViewPagerCardAdapter extends PagerAdapter {
        private ViewGroup container;

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // Remembers the pager's container so getPrimaryItem can fetch child views by index.
            this.container = container;
        }

        public View getPrimaryItem(int position) {
            return container.getChildAt(position);
        }

        @Override
        public int getCount() {
            return anchors.size() + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = null;

            // The extra page at index anchors.size() is the test entry; it passes the current unit
            // as the "page" extra.
            if (position == anchors.size()) {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_word_practice_ui_2, null);
                Button but_in_test = contentView.findViewById(R.id.but_in_test);
                but_in_test.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Intent intent = WordTestFoxActivity.createIntent(context);
                        intent.putExtra("page", page);
                        toActivity(intent);
                    }
                });

            } else {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_word_practice_ui_fox, null);
                TextView tvWordExplanation = contentView.findViewById(R.id.tv_word_explanation);
                TextView tvWordSymbol = contentView.findViewById(R.id.tv_symbol);
                TextView tvWordtext = contentView.findViewById(R.id.tv_word_text);
                ImageView iv_paly = contentView.findViewById(R.id.iv_paly);
                tvWordExplanation.setText(anchors.get(position).getChinese());
                tvWordSymbol.setText("[" + anchors.get(position).getSymbol() + "]");
                // Spaces in the word become line breaks and '@' is shown as an apostrophe.
                tvWordtext.setText(anchors.get(position).getEng().replace(" ", "\n").replace("@", "'"));
                iv_paly.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts as a toggle: while any card's icon is running, a tap stops it and
                        // pauses audio; otherwise it starts this card.
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                            audioLoader.pause();

                        } else {
                            animationDrawable = (AnimationDrawable) iv_paly.getDrawable();
                            animationDrawable.start();
                            if (audioLoader != null) {
                                // A tap starts the word's two plays afresh, even after a pause.
                                playNum = 1;
                                playIndex = position;
                                audioLoader.play(anchors.get(position).getSeq());
                            }
                        }
                    }
                });
            }
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * 切换动画
     */
    public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {
        //最大最小缩放因子和透明度
        public static final float MAX_SCALE = 1f;
        public static final float MIN_SCALE = 0.6f;
        public static final float MAX_ALPHA = 1f;
        public static final float MIN_ALPHA = 0.5f;

        private boolean alpha = true;
        private boolean scale = true;

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }
            // Position is clamped to [-1, 1] and folded so the centred page gives 1 and a page
            // fully to either side gives 0.
            float tempScale = position < 0 ? 1 + position : 1 - position;
            float slope = (MAX_SCALE - MIN_SCALE);
            //一次函数
            float scaleValue = MIN_SCALE + tempScale * slope;
            if (scale) {//依赖scale变量决定是否缩放
                page.setScaleX(scaleValue);
                page.setScaleY(scaleValue);
            }
            if (alpha) {////依赖alpha变量决定是否改变透明度
                page.setAlpha(tempScale * (MAX_ALPHA - MIN_ALPHA) + MIN_ALPHA);
            }
        }

        /**
         * 设置不同的动画组合
         * @param alpha 是否否起用透明动画切换
         * @param scale 是否启用缩放动效切换
         */
        public void setType(boolean alpha, boolean scale) {
            this.alpha = alpha;
            this.scale = scale;
        }
    }

    /**
     * 检测指定页是否锁定,锁定时弹出解锁提示
     * @param login      未使用
     * @param pageNumber 要检测的具体页
     * @return true 当前页已锁定， false 当前页未锁定
     */
    private boolean checkPageLock(boolean login, int pageNumber) {
        // Units 1 and 2 are always open; any later unit needs a logged-in user whose book numbers
        // include the current book.
        if (pageNumber <= 2) return false;
        User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
        if (user == null || XiaoxueFoxApplication.getInstance().isLoggedIn() == false
                || user.getBookNos().contains(CurrentBookNo.getBookNo()) == false) {
            // Request code 0 and this activity as listener route the answer to
            // onDialogButtonClick, and true tells callers to abandon the page change.
            new AlertDialog(context, "", "当前内容需要解锁，是否解锁？", true, 0, this).show();
            return true;
        }
        return false;
    }

}
