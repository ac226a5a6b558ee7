/*
 * Shows one page per active call in a swipeable pager with matching tabs. The inner adapter wraps
 * a call-card adapter and refreshes the pages whenever the call list changes. It tracks the
 * selected call and points the soft-key manager and the DTMF pad at that call. Intents, whether at
 * creation or arriving later, choose which call's card is shown. The activity holds a proximity
 * wake lock while started, and it finishes when it starts with no calls or when the phone screen
 * manager signals the end of the call screen.
 */
package com.vellabex.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vellabex.R;
import com.vellabex.phone.CallCard;
import com.vellabex.phone.CallCardAdapter;
import com.vellabex.phone.DroidCallCard;
import com.vellabex.phone.PhoneBaseActivity;
import com.vellabex.phone.PhoneScreenListener;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.action.ActionToggleView;
import com.vellabex.phone.action.ActionView;
import com.vellabex.phone.action.SoftKey;
import com.vellabex.phone.action.SoftKeyManager;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.util.Logger;
import com.vellabex.view.ViewPager;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

public class CallScreen extends PhoneBaseActivity {

  private static final String LOG_TAG = "CallScreen";
  /**
   * Passed as the level to newWakeLock. The lock is acquired in onStart and released in onStop, so
   * acquire and release stay paired.
   */
  private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;
  private static Logger sLog = Logger.get(LOG_TAG, 3);
  /**
   * Registered in onCreate and removed in onDestroy, so the manager can close this screen only
   * while the activity exists.
   */
  private PhoneScreenListener mScreenListener = new PhoneScreenListener() {

    @Override public void onCallScreenFinish() {
      super.onCallScreenFinish();
      sLog.print("finish CallScreen");
      CallScreen.this.finish();
    }
  };
  private TabLayout mCardTabLayout;
  private ViewPager mCardPager;
  private CardPagerAdapter mCardAdapter;
  private PowerManager.WakeLock mProximityWakeLock;

  /**
   * Compared by reference with the calls held by the card adapter; set by resolveIntent and
   * onPageSelected, and read by selectCall and instantiateItem.
   */
  private FvlCall mCurrentCall;

  private SoftKeyManager mSoftKeyManager;

  private DtmfViewHelper mDtmfViewHelper;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_call_screen);

    PhoneScreenManager.getInstance(this).addPhoneScreenListener(mScreenListener);

    FvlCallManager.getInstance().setAudioDevice(3);

    // The DTMF runnable reads mDtmfViewHelper only when it runs, so registering it before the
    // helper is created a few lines below is fine as long as the key is not pressed in between.
    setupSoftKeys();

    mCardAdapter = new CardPagerAdapter(this);

    mCardPager = (ViewPager) findViewById(R.id.card_pager);
    if (mCardPager != null) {
      mCardPager.setAdapter(mCardAdapter);
      mCardPager.addOnPageChangeListener(mCardAdapter);
    }

    mCardTabLayout = (TabLayout) findViewById(R.id.card_tab_layout);
    if (mCardTabLayout != null) {
      mCardTabLayout.setupWithViewPager(mCardPager);
    }

    mDtmfViewHelper = new DtmfViewHelper(this);

    // Runs before setup, so mCurrentCall is already known when the adapter fills and the observer
    // reselects that call.
    resolveIntent(getIntent());

    mCardAdapter.setup();

    if (mCardAdapter.getCount() == 0) {
      // If init card adapter get no items, finish call screen.
      finish();
    }

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    mProximityWakeLock = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, LOG_TAG);
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();

    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    resolveIntent(intent);
  }

  @Override protected void onStart() {
    super.onStart();

    mProximityWakeLock.acquire();
  }

  @Override protected void onResume() {
    super.onResume();

    mCardAdapter.resume();
    mDtmfViewHelper.resume();
  }

  @Override protected void onPause() {
    super.onPause();

    mCardAdapter.pause();
    mDtmfViewHelper.pause();
  }

  @Override protected void onStop() {
    super.onStop();

    mProximityWakeLock.release();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    PhoneScreenManager.getInstance(this).removePhoneScreenListener(mScreenListener);

    mCardPager.removeOnPageChangeListener(mCardAdapter);
    mCardAdapter.release();
  }

  /**
   * Back first closes an open DTMF pad. Otherwise the task is moved to the background instead of
   * finishing, so the call screen stays alive.
   */
  @Override public void onBackPressed() {
    if (mDtmfViewHelper.isShowing()) {
      mDtmfViewHelper.hide();
    } else {
      moveTaskToBack(true);
    }
  }

  private void setupSoftKeys() {
    mSoftKeyManager = new SoftKeyManager(this);

    // The DTMF soft key is set through a static method, unlike the per-screen keys bound below.
    SoftKeyManager.setupGlobalSoftKey(SoftKey.DTMF, new Runnable() {

      @Override public void run() {
        mDtmfViewHelper.show();
      }
    });

    ActionToggleView actionSpeaker = (ActionToggleView) findViewById(R.id.action_speaker);
    ActionToggleView actionMute = (ActionToggleView) findViewById(R.id.action_mute);
    ActionView actionEnd = (ActionView) findViewById(R.id.action_end);
    if (actionEnd != null) {
      actionEnd.setSoftKey(mSoftKeyManager, SoftKey.END);
    }
    // The speaker view carries SPEAKER while off and CANCEL_SPEAKER while on; the mute view
    // follows the same pattern.
    if (actionSpeaker != null) {
      actionSpeaker.setSoftKeyOff(mSoftKeyManager, SoftKey.SPEAKER);
      actionSpeaker.setSoftKeyOn(mSoftKeyManager, SoftKey.CANCEL_SPEAKER);
    }
    if (actionMute != null) {
      actionMute.setSoftKeyOff(mSoftKeyManager, SoftKey.MUTE);
      actionMute.setSoftKeyOn(mSoftKeyManager, SoftKey.UNMUTE);
    }
    // These setup calls receive the views even when findViewById returned null.
    mSoftKeyManager.setupSpeaker(actionSpeaker);
    mSoftKeyManager.setupCallMute(actionMute);
  }

  /**
   * Intents without a call leave the selection and the paging state unchanged.
   */
  private void resolveIntent(Intent intent) {
    FvlCall call = PhoneUtils.getCallFromIntent(intent);
    if (call != null) {
      mCurrentCall = call;
      mCardAdapter.selectCall(mCurrentCall);
      sLog.print("resolveIntent mCurrentCall=" + mCurrentCall);

      boolean enabled = true;
      if (call.getCallState() == FvlCall.State.TRYING || call.getCallState() == FvlCall.State.ALERTING) {
        // Disable card paging while an outgoing call is being set up.
        enabled = false;
      }
      mCardPager.setPagingEnabled(enabled);
    }
  }

  /**
   * Each page is the view of one call card, and that view also serves as the page's key object,
   * which is why isViewFromObject compares them by identity.
   */
  private class CardPagerAdapter extends PagerAdapter
      implements android.support.v4.view.ViewPager.OnPageChangeListener {

    private CallCardAdapter mAdapter;
    private DataSetObserver mObserver = new DataSetObserver() {

      @Override public void onChanged() {
        super.onChanged();
        // Notifying the pager first makes it re-check page positions through getItemPosition
        // before the current call is reselected.
        notifyDataSetChanged();
        sLog.print("CardPagerAdapter onChanged! count=" + CardPagerAdapter.this.getCount());
        selectCall(mCurrentCall);

        boolean enabled = true;
        if (PhoneUtils.getOutgoingCall() != null) {
          // Disable card paging while there is an outgoing call.
          enabled = false;
        }
        mCardPager.setPagingEnabled(enabled);
      }

      @Override public void onInvalidated() {
        super.onInvalidated();
        sLog.print("CardPagerAdapter onInvalidated!");
      }
    };

    public CardPagerAdapter(final Context context) {
      super();

      mAdapter = new CallCardAdapter(new CallCardAdapter.CallCardFactory() {

        @Override public CallCard onNewCallCard(FvlCall call) {
          return new DroidCallCard(context, call);
        }
      });
      // Refresh the pages when the calls change.
      mAdapter.registerDataSetObserver(mObserver);
    }

    public void setup() {
      mAdapter.setup();
    }

    public void resume() {
      mAdapter.resume();
    }

    public void pause() {
      mAdapter.pause();
    }

    public void release() {
      mAdapter.release();
    }

    /**
     * Finds the page's view among the current cards. POSITION_NONE means the card is gone; for
     * example, after the call at index 1 ends, its view matches nothing, and the pager destroys
     * that page.
     */
    @Override public int getItemPosition(Object object) {
      View v = (View) object;
      int pos = POSITION_NONE;
      for (int i = 0; i < mAdapter.getCount(); ++i) {
        CallCard card = getCallCard(i);
        if (card != null) {
          if (card.getView() == v) {
            pos = i;
            break;
          }
        }
      }
      return pos;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      View v = mAdapter.getView(position, null, container);
      CallCard card = getCallCard(position);
      // The tag links the view back to its card.
      v.setTag(card);
      container.addView(v);
      if (card != null) {
        // Only the page of the current call takes focus and becomes the current card when it is
        // created.
        if (mCurrentCall == card.getCall()) {
          v.requestFocus();
          sLog.print("instantiateItem setCurrent pos=" + position);
          card.setCurrent();
        }
      }
      return v;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      View view = (View) object;
      container.removeView(view);
    }

    @Override public int getCount() {
      return mAdapter.getCount();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) {

    }

    /**
     * Keeps the soft keys and the DTMF pad aimed at whichever call's card is shown.
     */
    @Override public void onPageSelected(int position) {
      CallCard card = getCallCard(position);
      if (card != null) {
        card.setCurrent();
        mCurrentCall = card.getCall();
        mSoftKeyManager.setCall(mCurrentCall);
        mDtmfViewHelper.setCall(mCurrentCall);
        sLog.print("onPageSelected mCurrentCall=" + mCurrentCall);
      }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    public void selectCall(FvlCall call) {
      // Select a CallCard for the specific call and set the corresponding tab selected in tab
      // layout.

      // Default position is current position.
      int pos = mCardPager.getCurrentItem();
      // Traverse to find the position with specific call.
      for (int i = 0; i < getCount(); ++i) {
        FvlCall item = mAdapter.getCall(i);
        if (call == item) {
          // Switch position to new ones.
          pos = i;
          break;
        }
      }
      // A pager position left past the end of the list fails this check. With no calls, the
      // default position 0 fails it too, so nothing is selected.
      if (pos > -1 && pos < getCount()) {
        sLog.print("selectCall pos=" + pos);
        TabLayout.Tab tab = mCardTabLayout.getTabAt(pos);
        if (tab != null) {
          tab.select();
        }
        // MUST: Explicitly call a method to set the current card because default tab's position is
        //       also 0.
        if (pos == 0) {
          onPageSelected(0);
        }
      }
    }

    /**
     * Returns null for an out-of-range position instead of asking the card adapter.
     */
    private CallCard getCallCard(int position) {
      if (position > -1 && position < mAdapter.getCount()) {
        return (CallCard) mAdapter.getItem(position);
      }
      return null;
    }
  }
}
