/*
 * Downloads the current book's page images, page audio and word audio while showing a transparent
 * progress window. getBookInfo takes one of two paths. If the stored download state is nonzero, it
 * marks the book done at once. Otherwise it fetches the book info for the stored version, stores
 * any new info, sets the page count, and starts a worker thread that downloads page by page. The
 * worker reports to the main-thread handler with message codes: 102 for progress, 100 for success,
 * 103 for failure. The handler updates the bar, saves the downloaded flag as "1" or "0" and
 * finishes the activity.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.Word;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.util.HttpDownloader;
import com.alnonor.fox.engtt.util.HttpRequest;
import com.alnonor.fox.engtt.widget.BookFoxResources;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class LoadingActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView progressValue;
    private LinearLayout full;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_process_bar);
        progressBar = findViewById(R.id.progesss1);
        progressValue = findViewById(R.id.progesss_value1);
        full = findViewById(R.id.full);
        // Touching outside the window does not close it while a download is running.
        this.setFinishOnTouchOutside(false);
        //将window的背景窗口设置为透明，吧阴影效果去掉。
        Drawable d = getResources().getDrawable(R.color.transparent);
        this.getWindow().setBackgroundDrawable(d);
        // The bar shows 1% before any server reply, so it never starts empty.
        showProgress(1);
        getBookInfo();

    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread even
     * though the worker thread sends the messages.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what==100){
                Toast.makeText(LoadingActivity.this,"下载完毕",Toast.LENGTH_SHORT).show();
                CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                updateDown("1");
                finish();
            }else if(msg.what==103){
                Log.i("下载失败",""+msg.arg1);
                Toast.makeText(LoadingActivity.this,"下载失败",Toast.LENGTH_SHORT).show();
                updateDown("0");
                finish();
            }else if (msg.what==102){
                Log.i("下载进度",""+msg.arg1);
                showProgress(msg.arg1);
            }
        }
    };
    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        // The text shows the value the bar actually holds after setProgress, not the raw argument.
        progressValue.setText(new StringBuffer().append(progressBar.getProgress()).append("%"));
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            setPos();
        }
    }

    /**
     * Posting to progressValue delays setPos until after the queued layout, when the label's width
     * is known.
     */
    private void setPosAfterLayout() {
        progressValue.post(new Runnable() {
            @Override
            public void run() {
                setPos();
            }
        });
    }
    /**
     * Places the percentage label under the bar's filled end. It runs when the window gains focus.
     * Example with screenWidth 1000 and valueWidth 100: progress 50 gives 500, which passes both
     * checks, so leftMargin is 450 and the label is centred on the end. Progress 98 gives 980 + 30
     * > 1000, so the label is pinned at 1000 - 110 = 890. Progress 5 gives 50 < 70, so leftMargin
     * is 0.
     */
    public void setPos() {

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) progressValue.getLayoutParams();
        int progress = progressBar.getProgress();

        int valueWidth = progressValue.getWidth();
        // Multiplying before dividing keeps integer precision; 5 * 1000 / 100 is 50, while 5 / 100
        // * 1000 would be 0.
        int progressWidth = progress * screenWidth / 100;
        //处理溢出的情况
        if (progressWidth + 0.3 * valueWidth > screenWidth) {
            mlp.leftMargin = (int) (screenWidth - 1.1 * valueWidth);

        } else {
            if (progressWidth < 0.7 * valueWidth) {
                mlp.leftMargin = 0;
            } else {
                mlp.leftMargin = (int) (progressWidth - 0.5 * valueWidth);
            }
        }
        progressValue.setLayoutParams(mlp);
    }
    public static Intent createIntent(Context context) {
        return new Intent(context, LoadingActivity.class);
    }
    public void getBookInfo() {
        CurrentBookNo.getBookNo();
        int curversion = BookFoxResources.getBookVersion();
        // Only state 0 triggers a fetch and download. Any other state skips the network and runs
        // the same success steps the handler runs for 100.
        if (BookFoxResources.getDownState() == 0) {


            // The stored book version is sent so the server can reply with null data when nothing
            // newer exists.
            HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, CurrentBookNo.getBookNo(), curversion, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    Log.i("Constraints", "getBookData resultJson:" + resultJson);
                    ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                    if (apiResult == null) {
                        Log.e("Constraints", "getBookData result null");
                        handler.sendEmptyMessage(103);
                    } else {
                        if (apiResult.getCode() == Constant.API_RESULT_CODE_OK) {
                            // Null data means nothing newer than the stored version (as after a
                            // delete, which keeps the book's data): download with the stored data.
                            if (apiResult.getData() != null) {

                                //		存储书籍信息
                                BookFoxResources.storeBookInfo(LoadingActivity.this, apiResult.getData());
                            }
                            // The page count is read back from stored book info, whether new or
                            // older, and the worker thread reads it through
                            // CurrentBookNo.getPageCount.
                            CurrentBookNo.setPageCount(BookFoxResources.getPageCount(LoadingActivity.this));
                            downLoadBook();
                        } else {
                            // The server message is toasted, then code 103 also shows the failure
                            // toast, saves "0" and finishes the activity.
                            showShortToast(apiResult.getMsg());
                            Log.e("Constraints", "getBookData err:" + apiResult.toString());
                            handler.sendEmptyMessage(103);
                        }
                    }
                }
            });
        }else{
            showProgress(100);
            CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
            updateDown("1");
            finish();
        }
    }
    public void downLoadBook() {
        try {
            // Downloads run on a worker thread, and every UI change goes through the handler.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        int pageCount = CurrentBookNo.getPageCount();
                        // The three base URLs are built once. Each iteration appends its page
                        // number, or a word's unit for word audio.
                        String imageUrl = HttpRequest.URL_BASE + "/api/downloadpage?bno=" + CurrentBookNo.getBookNo() + "&target=" + "img";    //图片连接
                        String audioUrl = HttpRequest.URL_BASE + "/api/downloadpage?bno=" + CurrentBookNo.getBookNo() + "&target=" + "audio";   //音频页面连接
                        String wordUrl = HttpRequest.URL_BASE + "/api/downloadbookword?bno=" + CurrentBookNo.getBookNo() + "&target=" + "audio";   //单词连接
                        List<Word> words = BookFoxResources.getWord(LoadingActivity.this);
                        // Pages are numbered from 1. With a page count of 0 the loop never runs
                        // and success is reported at once.
                        for (int i = 1; i <= pageCount; i++) {

                            HttpDownloader down = new HttpDownloader();

                            String pageImageUrl = imageUrl + "&page=" + i;
                            String pageAudioUrl = audioUrl + "&page=" + i;

                            //下载图片
                            down.downloadFile(pageImageUrl, File.separator + "page" + File.separator + CurrentBookNo.getBookNo() + File.separator, "p" + i + ".jpg");
                            //下载页面音频
                            down.downloadFile(pageAudioUrl, File.separator + "voice" + File.separator + CurrentBookNo.getBookNo() + File.separator, i + ".mp3");
                            // Page i is paired with the word at index i - 1. The guard skips word
                            // audio once the word list has no entry for that page.
                            if (i <= words.size()) {
                                Word word = words.get(i - 1);
                                String wordAudioUrl = wordUrl + "&seq=" + word.getUnit();
                                //下载单词音频
                                down.downloadFile(wordAudioUrl, File.separator + "voice" + File.separator + CurrentBookNo.getBookNo() + File.separator, "w" + word.getUnit() + ".mp3");
                            }

                            Message message = handler.obtainMessage();
                            message.what=102;
                            // The cast applies to i, so the division is floating-point. For
                            // example, i = 1 and pageCount = 3 gives 0.3333, rounded half-up to
                            // 0.33, so the progress is 33.
                            double value = new BigDecimal((float) i / pageCount)
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            int round = (int) (value * 100);
                            message.arg1=round;
                            handler.sendMessage(message);
                        }

                        // Success is posted only after every page loop finishes without an
                        // exception.
                        Message message = handler.obtainMessage();
                        message.what=100;
                        handler.sendMessage(message);

                    } catch (Exception e) {
                        // Any exception ends the remaining pages and posts 103. Files already
                        // written are left as they are.
                        Message message = handler.obtainMessage();
                        message.what=103;
                        handler.sendMessage(message);
                        Log.e("Constraints", "getBookData err:" + "下载出问题" + e);
                    }
                }
            }.start();
        } catch (Exception e) {
            // This outer catch only covers creating and starting the thread; errors inside run are
            // handled by the inner catch.
            Log.e("Constraints", "getBookData err:" + "下载出问题" + e);
        }
    }

    private void updateDown(String isdown) {
        // Stores "1" after success and "0" after failure.
        BookFoxResources.saveIsDown(isdown);
    }

}
