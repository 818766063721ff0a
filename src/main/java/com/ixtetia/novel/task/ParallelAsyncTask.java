/*
 * AsyncTask base whose executeParallel runs tasks on the shared thread pool instead of the default
 * serial queue.
 */
package com.ixtetia.novel.task;

import android.os.AsyncTask;
import android.os.Build;

@SuppressWarnings("rawtypes")
public abstract class ParallelAsyncTask extends AsyncTask {

  @SuppressWarnings("unchecked")
  public final AsyncTask executeParallel(Object... params) {
    // Above API 10, execute serializes tasks on one thread, so the pool executor is named
    // explicitly; older levels already ran execute on a pool.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ?
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params) :
        super.execute(params);
  }

}
