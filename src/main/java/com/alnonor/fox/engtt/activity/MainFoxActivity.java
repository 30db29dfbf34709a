/*
 * Home screen that only routes. Each of its five buttons opens one feature screen through
 * toActivity, and it keeps no state of its own. Because initView and initData are empty, onCreate
 * only sets the layout and wires the buttons in initEvent.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnonor.fox.engtt.R;

import zuo.biao.library.base.BaseActivity;

/**主界面
 * 启动页和注册、登录成功后进入这里，点读和单词页的"首页"也回到这里。
 * 打开课本点读（当前课本 CurrentBookNo）、单词练习、我的、更多资源和打赏。
 */
public class MainFoxActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    //启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    public static Intent createIntent(Context context) {
        return new Intent(context, MainFoxActivity.class);
    }

    //Activity生命周期<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_fox);

        initView();
        initData();
        initEvent();
    }

    //UI显示区(操作UI)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Each findView call passes this activity as the click handler, so every id registered
        // here needs a matching case in onClick; an id without one falls into default and does
        // nothing.
        findView(R.id.btn_point_read, this);
        findView(R.id.btn_word_practice, this);
        findView(R.id.btn_mine, this);
        findView(R.id.btn_more_source, this);
        findView(R.id.btn_reward, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every case builds its target through that screen's createIntent, so no extras are
            // passed from here.
            case R.id.btn_point_read://课本点读
                toActivity(BookFoxActivity.createIntent(context));
                break;
            case R.id.btn_word_practice://单词练习
                toActivity(WordPracticeFoxActivity.createIntent(context));
                break;
            case R.id.btn_mine://我的
                toActivity(MineFoxActivity.createIntent(context));
                break;
            case R.id.btn_more_source://更多资源
                toActivity(MoreSourceActivity.createIntent(context));
                break;
            case R.id.btn_reward://打赏
                toActivity(RewardFoxActivity.createIntent(context));
                break;
            default:
                break;
        }
    }
}
