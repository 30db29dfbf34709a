/*
 * Manages one downloadable sample book, number 32: the user can download it, delete its files, or
 * open it in the reading screen. The saved download state in BookFoxResources decides which
 * buttons show. isDown applies that state at creation, isSuccess checks it again before reading or
 * deleting, and initDownData resets it to "0". Download and delete each go through a confirmation
 * AlertDialog whose request code (0 or 1) comes back in onDialogButtonClick, where the work is
 * done. Book loading is handed to LoadingActivity, either directly or from getBookInfo after the
 * book info has been fetched and stored.
 */
package com.alnonor.fox.engtt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.util.HttpRequest;
import com.alnonor.fox.engtt.widget.AnchorFox;
import com.alnonor.fox.engtt.widget.BookFoxResources;
import com.alnonor.fox.engtt.widget.ReadImageView;
import com.alnonor.fox.engtt.widget.VoiceFoxPlayer;

import java.io.File;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class MoreSourceActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        OnBottomDragListener, ReadImageView.OnPageTurnListener, ReadImageView.OnAnchorClickListener,
        ReadImageView.OnDrawAnchorListener, ItemDialog.OnDialogItemClickListener, VoiceFoxPlayer.OnAudioPlayingListener, AlertDialog.OnDialogButtonClickListener {

    private static final String TAG = "MoreSourceActivity";
    private WebView webView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //下载试读本
            case R.id.btn_downLoad:
                // Request code 0 makes onDialogButtonClick take the download branch once the user
                // confirms.
                new AlertDialog(context, "", "当前内容下载需要消耗您20多M的流量，请您在网络畅通的环境下进行下载（建议使用WIFI下载），是否继续？",
                        true, 0, this).show();
                break;
            //删除试读本
            case R.id.btn_delbook:
                // Request code 1 sends a confirmed answer to the delete branch.
                new AlertDialog(context, "", "当前课本删除后需要重新下载，是否继续？",
                        true, 1, this).show();
                break;
            case R.id.btn_pointRead:// 点读
                // Reading is allowed only when the saved download state is not 0; otherwise
                // isSuccess shows a toast and switches the buttons back to the not-downloaded
                // layout.
                if (isSuccess()) {
                    CurrentBookNo.setBookNo(32);
                    toActivity(BookFoxActivity.createIntent(context));
                }
                break;
            case R.id.btn_pointRead2:// 点读
                // This button opens the reader on the default book number from Constant without
                // any download check.
                CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                toActivity(BookFoxActivity.createIntent(context));
                break;

        }
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_downLoad).setOnClickListener(this);
        findView(R.id.btn_delbook).setOnClickListener(this);
        findView(R.id.btn_pointRead).setOnClickListener(this);
        findView(R.id.btn_pointRead2).setOnClickListener(this);
    }

    @Override
    public void onAudioPlaying(int sequence) {

    }

    @Override
    public void initView() {


    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {

    }

    @Override
    public void onPageTurn(int direction) {

    }

    @Override
    public void onAnchorClick(AnchorFox anchor, int sequence, float x, float y, float touchX, float touchY) {

    }

    @Override
    public void onDrawAnchor(AnchorFox anchor, RectF rect, Canvas canvas) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_resource);
        // Both calls look up views, so they must come after setContentView.
        initEvent();
        isDown();

    }

    @Override
    public void onDialogItemClick(int requestCode, int position, String item) {

    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MoreSourceActivity.class);
    }

    private ProgressBar pro;
    private int pageCount;

    public void getBookInfo(final int bookNo) {
        CurrentBookNo.getBookNo();
        // A request goes out only when the stored version is 0; any other version leaves the
        // method doing nothing.
        int bookVersion = BookFoxResources.getBookVersion();
        if (bookVersion == 0) {
            HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, bookNo, bookVersion, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    Log.i(TAG, "getBookData resultJson:" + resultJson);
                    // A reply that fails to parse gives null and is only logged. A non-OK code
                    // shows the server's message. Only an OK reply that carries data is stored and
                    // leads on to LoadingActivity.
                    ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                    if (result == null) {
                        Log.e(TAG, "getBookData result null");
                    } else if (result.getCode() != Constant.API_RESULT_CODE_OK) {
                        showShortToast(result.getMsg());
                        Log.e(TAG, "getBookData err:" + result.toString());
                    } else {
                        if (result.getData() != null) {
                            BookFoxResources.storeBookInfo(MoreSourceActivity.this, result.getData());
                            toLoadingActivity();
                        } else {
                            showShortToast("加载失败，请返回再试一次");
                        }
                    }

                }
            });
        }

    }

    private void toLoadingActivity() {
        toActivity(LoadingActivity.createIntent(context));
    }

    /**
     * 判断课本是否下载过
     */
    private void isDown() {
        // State 1 means downloaded, so the delete and read buttons replace the download button;
        // any other state leaves the visibility set by the layout.
        if (BookFoxResources.getDownState() == 1) {
            Log.i("eeee", "chengonggn");
            findView(R.id.btn_downLoad).setVisibility(View.GONE);
            findView(R.id.btn_delbook).setVisibility(View.VISIBLE);
            findView(R.id.btn_pointRead).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除下载课本
     */
    private boolean delBook(int bookNo) {

        // Removes the files directly inside page/<bookNo>/ and voice/<bookNo>/, then each
        // directory itself. Both exits close the progress dialog the caller opened. On an
        // exception a failure toast is shown, false is returned, and the voice folder may be left
        // in place.
        try {
            File pageDir = new File(Constant.SDPATH + "/page/" + bookNo + "/");//sd卡路径下的文件
            if (pageDir.exists()) {
                // 判断文件是否存在
                File[] currentFiles = pageDir.listFiles();
                for (File currentFile : currentFiles) {
                    if (currentFile.exists()) {
                        // 判断文件是否存在
                        currentFile.delete();
                    }
                }
            }
            // File.delete on a directory succeeds only when the directory is empty, which is why
            // the files inside are removed first.
            pageDir.delete();

            File voiceDir = new File(Constant.SDPATH + "/voice/" + bookNo + "/");//sd卡路径下的文件
            if (voiceDir.exists()) {
                // 判断文件是否存在
                File[] currentFiles = voiceDir.listFiles();
                for (File currentFile : currentFiles) {
                    if (currentFile.exists()) {
                        // 判断文件是否存在
                        currentFile.delete();
                    }
                }
            }
            voiceDir.delete();

        } catch (Exception e) {
            hideProgressDialog();
            Log.e("", "下载失败：" + e);
            Toast.makeText(MoreSourceActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

            return false;
        }

        hideProgressDialog();
        return true;
    }

    /**
     * 判断当前是否下载完成
     */
    private boolean isSuccess() {
        // Only state 0 counts as not downloaded; every other value passes.
        if (BookFoxResources.getDownState() == 0) {
            Toast.makeText(MoreSourceActivity.this, "课本没有下载成功，请重新下载", Toast.LENGTH_SHORT).show();
            findView(R.id.btn_downLoad).setVisibility(View.VISIBLE);
            findView(R.id.btn_delbook).setVisibility(View.GONE);
            findView(R.id.btn_pointRead).setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void showProgressDialog(String title, String text) {
        if (progressDialog == null) {// 在需要时再创建
            // The dialog is built once, indeterminate and not cancelable, and later calls reuse
            // it.
            progressDialog = ProgressDialog.show(this, title, text, true, false);
        } else if (progressDialog.isShowing()) {// 更新现在的ProgressDialog
            progressDialog.setTitle(title);
            progressDialog.setMessage(text);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog was ever created or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 清空下载状态 初始状态0 下载完成 1
     */

    private void initDownData(String state) {
        // Saving "0" makes later isDown and isSuccess checks treat the book as not downloaded, and
        // the buttons are switched at once to match.
        BookFoxResources.saveIsDown(state);
        findView(R.id.btn_downLoad).setVisibility(View.VISIBLE);
        findView(R.id.btn_delbook).setVisibility(View.GONE);
        findView(R.id.btn_pointRead).setVisibility(View.GONE);
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A cancel answer is ignored for both dialogs.
        if (isPositive == false) {
            return;
        }
        switch (requestCode) {
            //下载第一本试读本
            case 0:
                CurrentBookNo.setBookNo(32);
                // The buttons switch to the downloaded layout before LoadingActivity opens. The
                // saved state is not changed here, so if it is still 0 later, isSuccess switches
                // them back.
                findView(R.id.btn_downLoad).setVisibility(View.GONE);
                findView(R.id.btn_delbook).setVisibility(View.VISIBLE);
                findView(R.id.btn_pointRead).setVisibility(View.VISIBLE);
                toLoadingActivity();
                break;
            //删除第一本试读本
            case 1:
                // Deletion runs only for a downloaded book. It removes book 32's files and, when
                // that succeeds, saves state "0" and makes 33 the current book.
                if (isSuccess()) {
                    showProgressDialog("删除中，请等待", "...");
                    // On failure delBook has already shown a toast and closed the dialog, so the
                    // saved state and the current book stay as they were.
                    if (!delBook(32)) {
                        break;
                    }
                    initDownData("0");
                    CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                    Toast.makeText(MoreSourceActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
