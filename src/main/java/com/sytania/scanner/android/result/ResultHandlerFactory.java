/*
 * Static factory that wraps a zxing Result in a TextResultHandler, whatever type ResultParser
 * finds.
 */
package com.sytania.scanner.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Picks the handler of a decoded code. Attendee codes are plain text, so that is the one kind.
 */
public final class ResultHandlerFactory {

  /**
   * Private, so there are no instances.
   */
  private ResultHandlerFactory() {
  }

  public static ResultHandler createResultHandler(Activity activity, Result rawResult) {
    // ResultParser.parseResult still runs and gives the ParsedResult that the handler keeps.
    return new TextResultHandler(activity, ResultParser.parseResult(rawResult), rawResult);
  }
}
