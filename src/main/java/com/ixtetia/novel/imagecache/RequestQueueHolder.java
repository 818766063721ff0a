/*
 * Static holder for the single Volley RequestQueue; init must be called with a Context before any
 * getRequestQueue call, which otherwise throws.
 */
package com.ixtetia.novel.imagecache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class RequestQueueHolder {

  private static RequestQueue requestQueue;

  public static RequestQueue getRequestQueue() {
    if (requestQueue != null) {
      return requestQueue;
    } else {
      throw new IllegalStateException("Not initialized");
    }
  }

  public static void init(Context context) {
    // Each call builds and starts a new queue, replacing the previous reference.
    requestQueue = Volley.newRequestQueue(context);
  }

}
