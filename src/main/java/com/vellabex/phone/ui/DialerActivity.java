/*
 * Shows the dialer layout and finishes itself when the phone screen manager reports that the dial
 * screen is finished.
 */
package com.vellabex.phone.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vellabex.R;
import com.vellabex.phone.PhoneScreenListener;
import com.vellabex.phone.PhoneScreenManager;

import vellabex.api.call.FvlCall;

public class DialerActivity extends AppCompatActivity {

  private PhoneScreenListener mScreenListener = new PhoneScreenListener() {

    @Override public void onDialScreenFinish(FvlCall call) {
      super.onDialScreenFinish(call);

      DialerActivity.this.finish();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The listener is added here and removed in onDestroy, so each registration is paired with
    // exactly one removal.
    PhoneScreenManager.getInstance(this).addPhoneScreenListener(mScreenListener);
    setContentView(R.layout.activity_dialer);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    PhoneScreenManager.getInstance(this).removePhoneScreenListener(mScreenListener);
  }

}
