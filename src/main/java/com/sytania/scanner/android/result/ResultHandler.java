/*
 * Abstract holder of what one decoded scan needs: the activity, the parsed result and the raw
 * zxing Result, all fixed at construction.
 */
package com.sytania.scanner.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers of one decoded code: holds the activity, the parsed and the raw result.
 */
public abstract class ResultHandler {

  private final Activity activity;
  private final ParsedResult result;
  private final Result rawResult;

  /**
   * Package-private, so only classes in this package construct handlers.
   */
  ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    this.activity = activity;
    this.result = result;
    this.rawResult = rawResult;
  }
}
