/*
 * A compound title bar made of a back icon, a title, right-hand text and a right-hand image. Each
 * constructor inflates the action_bar_view layout into this RelativeLayout and caches those four
 * child views. The public setters then change the text, visibility and click listeners of the
 * cached views, so they work only after construction has finished.
 */
package com.welletra.queueup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welletra.queueup.R;

public class ActionBarView extends RelativeLayout {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;
    private ImageView iv_right;

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each constructor inflates the layout and looks up the child views.
     */
    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root with attachToRoot true adds the inflated children directly to
        // this layout. That is why the lookups below search this view, and they must run after
        // inflation to find anything.
        LayoutInflater.from(context).inflate(R.layout.action_bar_view, this, true);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        iv_right = findViewById(R.id.iv_right);
    }

    public ActionBarView(Context context) {
        super(context);
        initView(context);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * TextView.setText(int) treats the int as a string resource id, not as a number to print.
     */
    public void setTitle(int text) {
        tv_title.setText(text);
    }

    /**
     * The text view is made visible before its text is set, so a caller never toggles visibility
     * separately; the right image is left as it is.
     */
    public void setRightText(String rightText) {
        tv_right.setVisibility(VISIBLE);
        tv_right.setText(rightText);
    }

    public void setRightImg(int resId) {
        iv_right.setVisibility(VISIBLE);
        iv_right.setImageResource(resId);
    }

    public void setRightTextColor(int resColor) {
        tv_right.setTextColor(resColor);
    }

    /**
     * Only the text view is hidden; an image shown with setRightImg stays visible, and GONE also
     * removes the text from layout.
     */
    public void hideRightView() {
        tv_right.setVisibility(GONE);
    }

    /**
     * The same listener goes on both right views, so whichever one is shown fires it; a listener
     * can tell them apart by view id.
     */
    public void setRightClickListener(View.OnClickListener onClickListener) {
        tv_right.setOnClickListener(onClickListener);
        iv_right.setOnClickListener(onClickListener);
    }

    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        iv_back.setOnClickListener(onClickListener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setBackVisibility(int visibility) {
        iv_back.setVisibility(visibility);
    }
}
