/*
 * Places a call from the intent and closes at once without showing any UI. The line and number are
 * parsed from the intent's data URI, and the isVideo extra selects a video call.
 */
package com.vellabex.phone.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vellabex.phone.util.CallUriUtils;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.util.Logger;

public class CallActivity extends AppCompatActivity {

  private static final String IS_VIDEO = "isVideo";

  private static Logger sLog = Logger.get("CallActivity", 3);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Uri uri = intent.getData();
    boolean isVideo = intent.getBooleanExtra(IS_VIDEO, false);

    int line = CallUriUtils.getLineFromUri(uri);
    String number = CallUriUtils.getNumberFromUri(uri);
    if (line == 0 && !PhoneUtils.isP2pNumber(number)) {
      line = -1;
    }
    PhoneUtils.makeCall(number, line, isVideo);
    sLog.print(String.format("make call %s, %s", number, line));
    finish();
  }
}
