/*
 * Extends BaseActivity with a custom title bar found in each subclass layout: back, close, title,
 * divider and an action button. onCreate must run the base class first so the layout is inflated
 * before the bar's views are looked up. Each view may be absent from a layout, so every setter
 * checks for null and silently does nothing when its view is missing. The action button forwards
 * taps to a listener that subclasses can set or replace at any time.
 */
package com.m2m.health.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m2m.health.R;

/**
 * Activity基类（自定义标题栏）
 */
public abstract class ActionBarActivity extends BaseActivity {

    /**
     * Any of these stays null when the subclass layout lacks the matching id.
     */
    private LinearLayout top_layout;
    private ImageView top_back;
    private ImageView top_finish;   // 关闭当前界面
    private TextView top_title;
    private View top_view;
    private Button top_btn;

    /**
     * Null until set; taps on top_btn are ignored while it is null.
     */
    private OnTopBtnClickListener onTopBtnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate calls setContentView, so the lookups below would all return null
        // if this ran after them.
        super.onCreate(savedInstanceState);

        top_layout = findViewById(R.id.top_layout);
        top_back = findViewById(R.id.top_back);
        top_finish = findViewById(R.id.top_finish);
        top_title = findViewById(R.id.top_title);
        top_view = findViewById(R.id.top_view);
        top_btn = findViewById(R.id.top_btn);
        if (top_back != null) {
            top_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes through onBackPressed, so subclass overrides of it also run for
                    // the title-bar arrow, while top_finish below closes the activity directly.
                    onBackPressed();
                }
            });
        }

        if (top_finish != null) {
            top_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if (top_btn != null) {
            top_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTopBtnClickListener != null) {
                        // The listener is read at tap time, so one set after onCreate still takes
                        // effect.
                        onTopBtnClickListener.onClick();
                    }
                }
            });
        }
    }

    /* 标题栏显示/隐藏 */
    public void setTopLayout(boolean show) {
        // Visibility is only written when it differs, so repeated calls with the same value change
        // nothing.
        if (top_layout != null) {
            if (show) {
                if (top_layout.getVisibility() != View.VISIBLE) {
                    top_layout.setVisibility(View.VISIBLE);
                }
            } else {
                if (top_layout.getVisibility() != View.GONE) {
                    top_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /* 设置标题栏内容 */
    public void setTopTitle(String title) {
        if (top_title != null) {
            top_title.setText(title);
        }
    }

    /* 标题栏下面分隔线 */
    public void setTopView(boolean show) {
        if (top_view != null) {
            if (show) {
                if (top_view.getVisibility() != View.VISIBLE) {
                    top_view.setVisibility(View.VISIBLE);
                }
            } else {
                if (top_view.getVisibility() != View.GONE) {
                    top_view.setVisibility(View.GONE);
                }
            }
        }
    }

    /* 标题栏调整按钮名称 */
    public void setTopBtn(String name) {
        // Sets the label only; visibility is controlled by the boolean overload below.
        if (top_btn != null) {
            top_btn.setText(name);
        }
    }

    /* 标题栏调整按钮开关状态 */
    public void setTopBtn(boolean show) {
        if (top_btn != null) {
            if (show) {
                if (top_btn.getVisibility() != View.VISIBLE) {
                    top_btn.setVisibility(View.VISIBLE);
                }
            } else {
                if (top_btn.getVisibility() != View.GONE) {
                    top_btn.setVisibility(View.GONE);
                }
            }
        }
    }

    /* 隐藏返回按钮，显示关闭按钮 */
    public void setTopFinishBtnShow() {
        // Does nothing unless both buttons exist in the layout, so one is never hidden without the
        // other taking its place.
        if (top_back != null && top_finish != null) {
            top_back.setVisibility(View.GONE);
            top_finish.setVisibility(View.VISIBLE);
        }
    }

    /* 设置监听 */
    public void setOnTopBtnClickListener(OnTopBtnClickListener onTopBtnClickListener) {
        this.onTopBtnClickListener = onTopBtnClickListener;
    }

    /**
     * Callback for the title-bar action button, taking no arguments.
     */
    public interface OnTopBtnClickListener {
        void onClick();
    }
}
