/*
 * Hands a generic text scan result, its parsed form and the hosting activity straight to the
 * ResultHandler constructor; it defines no methods of its own beyond that constructor.
 */
package com.sytania.scanner.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.sytania.scanner.R;

/**
 * Handles generic text results.
 */
public final class TextResultHandler extends ResultHandler {

  private static final int[] actionIds = {
    R.string.button_web_search,
    R.string.button_share_by_email,
    R.string.button_share_by_sms,
  };

  public TextResultHandler(Activity activity, ParsedResult result, final Result rawResult) {
    super(activity, result, rawResult);
  }

}
