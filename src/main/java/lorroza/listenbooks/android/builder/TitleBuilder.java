/*
 * Looks up the title-bar views of the given Activity by fixed ids once, in the constructor, and
 * exposes setters that change those views and return the same builder so calls can be chained.
 * Until replaced, tapping the left text or the left icon finishes the Activity. The text, colour
 * and visibility setters skip their work when the view was not found, and most also skip an empty
 * or zero argument; the icon and listener setters do not check for a missing view. Listener
 * setters that test visibility only take effect after the matching view has been made visible.
 */
package lorroza.listenbooks.android.builder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.utils.MLog;
import lorroza.listenbooks.android.utils.Util;

/**
 * TitleBar管理，统一管理每个页面的TitleBar
 * 通过 TitleBuilder了解各个方法及它的作用
 */
public class TitleBuilder {

    private TextView text;
    public ImageView leftIco;
    private ImageView rightIco;
    private LinearLayout big_layout;
    private RelativeLayout titleBar;
    public TextView leftText;
    public TextView rightText;
    public TextView leftText_behind;
    private Activity context;

    /**
     * Toggled by isImmersive and coloured by setStateViewColor; both tolerate it being null when
     * the layout has no R.id.stateView.
     */
    private LinearLayout stateView;

    /**
     * Must run after the Activity's content view is set, because every view comes from
     * findViewById; title_leftText and title_leftIco must exist since initListen uses them without
     * a null check.
     */
    public TitleBuilder(Activity context) {
        this.context = context;
        big_layout = context.findViewById(R.id.big_layout);
        text = context.findViewById(R.id.title_text);
        titleBar = (RelativeLayout) context.findViewById(R.id.title_bar);
        leftIco = context.findViewById(R.id.title_leftIco);
        rightIco = context.findViewById(R.id.title_rightIco);
        leftText = context.findViewById(R.id.title_leftText);
        rightText = context.findViewById(R.id.title_rightText);
        stateView = (LinearLayout) context.findViewById(R.id.stateView);   //这部分是有关沉浸式状态栏的
        leftText_behind = context.findViewById(R.id.title_leftText_behind);
        initListen();
    }

    /**
     * Installs the default back behaviour; setLeftTextListening and setLeftIcoListening replace
     * it, because a view keeps only one click listener.
     */
    private void initListen() {
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });

        leftIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    /**
     * Unlike setLeftIcoListening, a null listener is ignored here, so the finish handler stays,
     * and visibility is not checked.
     */
    private TitleBuilder setLeftIcoListener(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            leftIco.setOnClickListener(onClickListener);
        return this;
    }


    /**
     * Accepts any background resource, colour or drawable; ids of 0 or below leave the background
     * unchanged.
     */
    public TitleBuilder setTitleBarColor(int resId) {
        if (resId > 0 && big_layout != null)
            big_layout.setBackgroundResource(resId);
        return this;
    }

    //标题文字左边的图标
    public TitleBuilder setTitleDrawableLeft(int IconId) {
        // The drawable is drawn at its intrinsic size, and the other three sides are cleared.
        if (IconId != 0 && text != null) {
            Drawable left = context.getResources().getDrawable(IconId);
            text.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        }

        return this;
    }

    /**
     * An empty or null string leaves the label's visibility and text as they were.
     */
    public TitleBuilder setLeftTextBehind(String s) {

        if (!TextUtils.isEmpty(s) && leftText_behind != null) {
            leftText_behind.setVisibility(View.VISIBLE);
            leftText_behind.setText(s);
        }

        return this;
    }

    /**
     * Clears every compound drawable on the title, undoing setTitleDrawableLeft.
     */
    public TitleBuilder setTitleNullDrawableLeft() {
        if (text != null) {
            Drawable left = null;
            text.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        }

        return this;
    }

    /**
     * Empty or null strings are ignored, so this cannot blank the title; setTitle(String) can.
     */
    public TitleBuilder setTitleText(String s) {
        if (!TextUtils.isEmpty(s) && text != null) {
            text.setText(s);
        }
        return this;
    }

    /**
     * s is a string resource id; 0 is skipped.
     */
    public TitleBuilder setTitleText(int s) {
        if (s != 0 && text != null) {
            text.setText(s);
        }
        return this;
    }

    /**
     * Sets the title's selected state, which state-list colours or drawables, and marquee
     * scrolling when enabled, depend on.
     */
    public TitleBuilder setSelected(boolean select) {
        if (text != null)
            text.setSelected(select);
        return this;
    }

    /**
     * Making the label visible is what lets setLeftTextListening attach its listener later.
     */
    public TitleBuilder setLeftText(String s) {
        if (!TextUtils.isEmpty(s) && leftText != null) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(s);
        }
        return this;
    }

    /**
     * Unlike setLeftText, an empty string is accepted: it shows the right label with no text.
     */
    public TitleBuilder setRightText(String s) {

        if (s != null && rightText != null) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(s);
        }
        return this;
    }

    public TitleBuilder setRightTextSize(int size) {

        if (rightText != null) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setTextSize(12);
        }
        return this;
    }

    /**
     * margin is in dp: Util.dp2px turns it into pixels for the right margin, and the left, top and
     * bottom margins are reset to 0. The cast requires the label's layout params to be
     * RelativeLayout params.
     */
    public TitleBuilder setRightTextMargin(int margin) {
        if (rightText != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightText.getLayoutParams();
            lp.setMargins(0, 0, Util.dp2px(context, margin), 0);//4个参数按顺序分别是左上右下
            rightText.setTextSize(12);
        }
        return this;
    }

    /**
     * Like the title colour, the id is resolved through resources, so a colour resource id is
     * expected.
     */
    public TitleBuilder setLeftTextColor(int ColorId) {
        if (ColorId > 0 && leftText != null)
            leftText.setTextColor(context.getResources().getColor(ColorId));
        return this;
    }

    /**
     * ColorId is a colour resource id resolved to a colour value; 0 or negative ids are ignored.
     */
    public TitleBuilder setTitleTextColor(int ColorId) {
        if (ColorId > 0 && text != null)
            text.setTextColor(context.getResources().getColor(ColorId));
        return this;
    }

    public TitleBuilder setRightTextColor(int ColorId) {
        if (ColorId > 0 && rightText != null)
            rightText.setTextColor(context.getResources().getColor(ColorId));
        return this;
    }

    /**
     * An id of 0 or below hides the icon and still goes to setImageResource, which clears the
     * image; e.g. setLeftIco(0) leaves it GONE and empty, so setLeftIcoListening then attaches
     * nothing.
     */
    public TitleBuilder setLeftIco(int IconId) {
        leftIco.setVisibility(IconId > 0 ? View.VISIBLE : View.GONE);
        leftIco.setImageResource(IconId);
        return this;
    }

    /**
     * Shows the icon without touching its image, so the layout's image or the last one set stays.
     */
    public TitleBuilder setLeftIcoShow() {
        leftIco.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBuilder setRightIco(int IconId) {
        rightIco.setVisibility(IconId > 0 ? View.VISIBLE : View.GONE);
        rightIco.setImageResource(IconId);
        return this;
    }

    public TitleBuilder setTitleListening(View.OnClickListener listener) {
        if (text.getVisibility() == View.VISIBLE)
            text.setOnClickListener(listener);
        return this;
    }

    /**
     * Attaches only while the icon is VISIBLE, so call setLeftIco or setLeftIcoShow first; the
     * listener replaces the finish handler, and null removes it.
     */
    public TitleBuilder setLeftIcoListening(View.OnClickListener listener) {
        if (leftIco.getVisibility() == View.VISIBLE)
            leftIco.setOnClickListener(listener);
        return this;
    }

    /**
     * Not gated on visibility, unlike the other listener setters; a null listener is skipped.
     */
    public TitleBuilder setRightIcoListening(View.OnClickListener OnClickListener) {
        if (OnClickListener != null)
            rightIco.setOnClickListener(OnClickListener);
        return this;
    }

    /**
     * Attaches only while the left text is VISIBLE, e.g. after setLeftText with non-empty text,
     * replacing the finish handler.
     */
    public TitleBuilder setLeftTextListening(View.OnClickListener OnClickListener) {
        if (leftText.getVisibility() == View.VISIBLE)
            leftText.setOnClickListener(OnClickListener);
        return this;
    }

    /**
     * Attaches only while the right label is VISIBLE, which setRightText and setRightTextSize
     * arrange.
     */
    public TitleBuilder setRightTextListening(View.OnClickListener OnClickListener) {
        if (rightText.getVisibility() == View.VISIBLE)
            rightText.setOnClickListener(OnClickListener);
        return this;
    }

    /**
     * Sets the whole area straight from b, unlike hide and show, which act only from one current
     * state.
     */
    public TitleBuilder visibility(boolean b) {
        if (big_layout != null)
            big_layout.setVisibility(b ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleBuilder isImmersive(boolean b) {
        if (stateView != null) {
            stateView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Takes a background resource id; 0 or below keeps the current background.
     */
    public TitleBuilder setStateViewColor(int ColorId) {
        if (ColorId > 0 && stateView != null) {
            stateView.setBackgroundResource(ColorId);
        }
        return this;
    }

    /**
     * Acts only when the area is VISIBLE, so an INVISIBLE area stays INVISIBLE; the debug log is
     * written only when the state changes.
     */
    public TitleBuilder hide() {
        if (big_layout != null && big_layout.getVisibility() == View.VISIBLE) {
            big_layout.setVisibility(View.GONE);
            MLog.d("hide", "执行hide");
        }
        return this;
    }

    /**
     * Acts only from GONE: an area made INVISIBLE elsewhere is not shown by this call.
     */
    public TitleBuilder show() {
        if (big_layout != null && big_layout.getVisibility() == View.GONE) {
            big_layout.setVisibility(View.VISIBLE);
        }
        return this;
    }


    /**
     * Works on titleBar rather than big_layout, with the same VISIBLE-only rule as hide.
     */
    public TitleBuilder smallHide() {
        if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
            titleBar.setVisibility(View.GONE);
        }
        return this;
    }

    public TitleBuilder smallShow() {
        if (titleBar != null && titleBar.getVisibility() == View.GONE) {
            titleBar.setVisibility(View.VISIBLE);
        }
        return this;
    }


    /**
     * Unlike setTitleText, an empty string is applied and blanks the title; only null is skipped.
     */
    public TitleBuilder setTitle(String s) {
        if (text != null && s != null) {
            text.setText(s);
        }
        return this;
    }

    public TitleBuilder setTitle(int s) {
        if (text != null && s != 0) {
            text.setText(s);
        }
        return this;
    }
}
