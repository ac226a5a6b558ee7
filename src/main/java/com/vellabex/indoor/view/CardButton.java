/*
 * Builds a clickable card that reads its label, icon, colour, size, clickability and text style
 * from XML attributes. It inflates one of three child layouts, each holding a label view and an
 * icon view. Clicks on the card are forwarded to the icon view. Action, soft-key and checked-state
 * calls are passed to the icon view only when it implements ActionToggleView, and silently do
 * nothing otherwise. Label and icon are cached in fields so that onFinishInflate and later setters
 * can apply them to the child views.
 */
package com.vellabex.indoor.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellabex.R;
import com.vellabex.phone.action.Action;
import com.vellabex.phone.action.ActionToggleView;
import com.vellabex.phone.action.ActionView;
import com.vellabex.phone.action.SoftKey;
import com.vellabex.phone.action.SoftKeyManager;
import com.vellabex.view.MarkedImageView;

public class CardButton extends FrameLayout implements View.OnClickListener, ActionView,
    ActionToggleView {

  private static final int DISPLAY_NORMAL = 0;
  private static final int DISPLAY_SMALL = 1;
  private static final int DISPLAY_BIG = 2;

  /**
   * Shared pressed-state layer for every background that setCardColor builds; it must be loaded
   * before the first setCardColor call.
   */
  private Drawable mPressedDrawable;

  private CharSequence mLabel;
  private Drawable mIcon;
  private int mTextAppearanceResId;

  public CardButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    Resources resources = getResources();
    // All attributes are read before recycle, because the TypedArray must not be used once it has
    // been recycled.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardButton);
    mLabel = a.getString(R.styleable.CardButton_cardLabel);
    mIcon = a.getDrawable(R.styleable.CardButton_cardIcon);
    int color = a.getColor(R.styleable.CardButton_cardColor,
        resources.getColor(com.vellabex.indoor.R.color.card_color_blue));
    int display = a.getInt(R.styleable.CardButton_cardDisplay, DISPLAY_NORMAL);
    boolean clickable = a.getBoolean(R.styleable.CardButton_cardClickable, true);
    // 0 means no text appearance; onFinishInflate applies it only when the id is positive.
    mTextAppearanceResId = a.getResourceId(R.styleable.CardButton_cardTextAppearance, 0);
    a.recycle();

    // Loading this before setCardColor matters, because setCardColor reads mPressedDrawable into
    // the pressed state.
    mPressedDrawable = resources.getDrawable(com.vellabex.indoor.R.color.colorAccent);
    setCardColor(color);

    int paddingHori = resources.getDimensionPixelSize(com.vellabex.indoor.R.dimen.card_padding_horizontal);
    int paddingVert = resources.getDimensionPixelSize(com.vellabex.indoor.R.dimen.card_padding_vertical);
    setPadding(paddingHori, paddingVert, paddingHori, paddingVert);

    setClickable(clickable);

    // Any display value outside 0 to 2 falls back to the small layout; for example, a value of 5
    // matches no case and keeps this default.
    int childLayout = com.vellabex.indoor.R.layout.indoor_card_button_small;
    switch (display) {
      case DISPLAY_NORMAL:
        childLayout = com.vellabex.indoor.R.layout.indoor_card_button_normal;
        break;
      case DISPLAY_SMALL:
        childLayout = com.vellabex.indoor.R.layout.indoor_card_button_small;
        break;
      case DISPLAY_BIG:
        childLayout = com.vellabex.indoor.R.layout.indoor_card_button_big;
        break;
    }

    // The view is emptied so the card holds exactly one inflated child. The child is inflated with
    // attachToRoot false and then added, so it receives layout params from this parent.
    removeAllViews();
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    addView(inflater.inflate(childLayout, this, false));

    // The check keeps a listener that the View constructor may already have set, for example from
    // an android:onClick attribute. Otherwise the card handles clicks itself and forwards them to
    // the icon.
    if (!hasOnClickListeners()) {
      setOnClickListener(this);
    }

    // Other views in this widget should not receive focus, or it will steal the focus of the card button.
    setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    // Every child layout must provide views with the label and icon ids, since both results are
    // used without a null check.
    TextView labelView = (TextView) findViewById(com.vellabex.indoor.R.id.label);
    labelView.setText(mLabel);

    ImageView iconView = (ImageView) findViewById(com.vellabex.indoor.R.id.icon);
    iconView.setImageDrawable(mIcon);
    iconView.setFocusable(false);
    // Clicks should be handled by CardButton.
    iconView.setClickable(false);

    // The style is applied after setText, so it restyles the label text that was just set.
    if (mTextAppearanceResId > 0) {
      labelView.setTextAppearance(getContext(), mTextAppearanceResId);
    }
  }

  /**
   * Ids of 0 or below are ignored, leaving the current label unchanged.
   */
  public void setLabel(@StringRes int id) {
    if (id > 0) {
      Resources resources = getResources();
      setLabel(resources.getString(id));
    }
  }

  /**
   * The view may be absent, but the field is still updated, so onFinishInflate later shows the
   * latest label.
   */
  public void setLabel(CharSequence label) {
    TextView labelView = (TextView) findViewById(com.vellabex.indoor.R.id.label);
    if (labelView != null) {
      labelView.setText(label);
    }
    mLabel = label;
  }

  public void setIcon(@DrawableRes int id) {
    if (id > 0) {
      Resources resources = getResources();
      setIcon(resources.getDrawable(id));
    }
  }

  /**
   * Same pattern as setLabel: the icon is cached even when no icon view exists yet.
   */
  public void setIcon(Drawable icon) {
    ImageView iconView = (ImageView) findViewById(com.vellabex.indoor.R.id.icon);
    if (iconView != null) {
      iconView.setImageDrawable(icon);
    }
    mIcon = icon;
  }

  public void setCardColorResource(@ColorRes int id) {
    Resources resources = getResources();
    int color = resources.getColor(id);
    setCardColor(color);
  }

  /**
   * StateListDrawable uses the first state set that matches. The empty set matches every state, so
   * it must be added after the pressed entry, otherwise the pressed colour would never appear.
   */
  public void setCardColor(int color) {
    Drawable drawable = new ColorDrawable(color);

    StateListDrawable stateListDrawable = new StateListDrawable();
    stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, mPressedDrawable);
    stateListDrawable.addState(new int[] {}, drawable);

    this.setBackground(stateListDrawable);
  }

  /**
   * Only has an effect when the icon view is a MarkedImageView. The number is stored even when
   * show is false; in that case only the mark is hidden.
   */
  public void setUnread(boolean show, int number) {
    View v = findViewById(com.vellabex.indoor.R.id.icon);
    if (v instanceof MarkedImageView) {
      MarkedImageView m = (MarkedImageView) v;
      m.setMessageNumber(number);
      m.hideMessageMark(!show);
    }
  }

  /**
   * performClick runs the icon's own click listener even though the icon was made non-clickable,
   * so whatever is bound to the icon does the work.
   */
  @Override public void onClick(View v) {
    ImageView iconView = (ImageView) findViewById(com.vellabex.indoor.R.id.icon);
    iconView.performClick();
  }

  /**
   * Returns null when the icon view is not an ActionToggleView; every delegating method below then
   * does nothing, and isChecked reports false. The view must be an ImageView, or the cast fails.
   */
  private ActionToggleView getActionView() {
    ImageView v = (ImageView) findViewById(com.vellabex.indoor.R.id.icon);
    ActionToggleView actionView = null;
    if (v instanceof ActionToggleView) {
      actionView = (ActionToggleView) v;
    }
    return actionView;
  }

  @Override public void setSoftKeyOn(SoftKeyManager manager, SoftKey softkey) {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.setSoftKeyOn(manager, softkey);
    }
  }

  @Override public void setSoftKeyOff(SoftKeyManager manager, SoftKey softkey) {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.setSoftKeyOff(manager, softkey);
    }
  }

  @Override public void setActionOn(Action action) {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.setActionOn(action);
    }
  }

  @Override public void setActionOff(Action action) {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.setActionOff(action);
    }
  }

  /**
   * The same action is bound to both the on and off states, so the card triggers it whatever its
   * toggle state is.
   */
  @Override public void setAction(Action action) {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.setActionOn(action);
      actionView.setActionOff(action);
    }
  }

  /**
   * As in setAction, one soft key serves both states.
   */
  @Override public void setSoftKey(SoftKeyManager manager, SoftKey softkey) {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.setSoftKeyOn(manager, softkey);
      actionView.setSoftKeyOff(manager, softkey);
    }
  }

  @Override public void setChecked(boolean checked) {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.setChecked(checked);
    }
  }

  @Override public boolean isChecked() {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      return actionView.isChecked();
    }
    return false;
  }

  @Override public void toggle() {
    ActionToggleView actionView = getActionView();
    if (actionView != null) {
      actionView.toggle();
    }
  }
}
