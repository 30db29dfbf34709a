/*
 * Shows the installed version name and lets the user copy a contact string, check for an update,
 * or open the privacy page. onCreate fills the layout, then calls initView, initData and initEvent
 * in that order, because initData writes into views that initView looks up. onClick sends the
 * update check and handles the server reply in a callback. When the reply's code is OK, the
 * callback reads the name, force flag and download url from the reply's data and shows a dialog.
 * Confirming the dialog opens that url in an app the user picks.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class AboutActivityFox extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener {
    private static final String TAG = "AboutActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivityFox.class);
    }

    private TextView mTvConcatQQ;
    private TextView mTvAppVersion;
    private TextView mTvVersion;

    @Override
    public void initData() {

        // Both version views get the same version name from the application singleton. This needs
        // the fields that initView assigns, or it throws a NullPointerException.
        mTvAppVersion.setText(XiaoxueFoxApplication.getInstance().getLocalVersionName());
        mTvVersion.setText(XiaoxueFoxApplication.getInstance().getLocalVersionName());
    }

    @Override
    public void initView() {
        mTvConcatQQ = findViewById(R.id.tv_concat_qq);
        mTvAppVersion = findViewById(R.id.tv_app_version);
        mTvVersion = findViewById(R.id.tv_version);
        findView(R.id.llPrivacy).setOnClickListener(this);

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void initEvent() {
        // The contact row gets both a long-click and a click listener. Each copies the same
        // developer_concat string resource to the clipboard.
        findView(R.id.llAboutContactUs,this).setOnLongClickListener(this);
        findView(R.id.llSearchUpdate,this).setOnClickListener(this);
        findView(R.id.llAboutContactUs,this).setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutContactUs :
                CommonUtil.copyText(context, getResources().getText(R.string.developer_concat).toString());
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutContactUs:
                CommonUtil.copyText(context, getResources().getText(R.string.developer_concat).toString());
                break;
            case R.id.llSearchUpdate:
                showShortToast("检查更新中...");
                // The request code is only handed back to the listener. All outcomes, including a
                // failed request, are decided from resultJson inside the callback.
                HttpRequest.checkUpdate(Constant.REQUEST_CODE_CHECK_UPDATE, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "checkUpdate resultJson:" + resultJson);
                        // A null parse result is the only case handled as a failed request: the
                        // user sees a retry toast and nothing else runs.
                        ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                        if (apiResult == null) {
                            showShortToast("检查失败，请再试一次");
                            return;
                        } else if (apiResult.getCode() == Constant.API_RESULT_CODE_OK) {
                            // The data field is a JSON string that is parsed a second time. The
                            // name, force and url keys are read from that inner object.
                            final JSONObject jobj = JSON.parseObject(apiResult.getData());
                            String msg = "检查到新版本：" + jobj.getString("name") + "，是否升级？";
                            boolean clickStayDialog = true;
                            // With force equal to 1 the message asks the user to upgrade without
                            // offering a choice, and the dialog's boolean flag becomes false
                            // instead of true.
                            if (jobj.getIntValue("force") == 1) {   //是否强制更新
                                msg = "检查到新版本：" + jobj.getString("name") + "，为保证正常使用，请升级，谢谢！";
                                clickStayDialog = false;
                            }
                            new AlertDialog(context, "升级提示", msg, clickStayDialog,
                                    0, new AlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                    if (!isPositive) {
                                        return;
                                    }
                                    // The 0 checked here is the request code passed to the dialog
                                    // above, so only this dialog's confirm opens the browser.
                                    if (requestCode == 0) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(jobj.getString("url"));
                                        intent.setData(content_url);
                                        // The chooser lets the user pick which app opens the
                                        // update url instead of using a default.
                                        startActivity(Intent.createChooser(intent, "请选择浏览器"));
                                    }
                                }
                            }).show();
                        } else if (apiResult.getCode() == Constant.API_RESULT_CODE_FAIL) {
                            // For a FAIL code the server's own message is shown. Any other code is
                            // shown as a number after a fixed prefix.
                            showShortToast(apiResult.getMsg());
                        } else {
                            showShortToast("异常" + apiResult.getCode());
                        }
                    }
                });
                break;
            case R.id.llPrivacy :
                toActivity(PrivacyFoxActivity.createIntent(context));
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument passes this activity as its bottom-drag listener, and onDragBottom
        // finishes the screen.
        setContentView(R.layout.about_activity, this);
        initView();
        initData();
        initEvent();
    }

}
