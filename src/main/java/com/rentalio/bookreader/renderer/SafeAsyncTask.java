package com.rentalio.bookreader.renderer;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * An AsyncTask that tells its priority and can be started on a given executor. Subclasses give
 * the priority with getPriority, e.g. page sizing returns 3 and page asset loading returns 4.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * The priority of this task on the thread pool.
	 */
	public abstract int getPriority();

	/**
	 * Runs the task on the given executor, or on the default executor when it is null.
	 */
	@SafeVarargs
	public final void safeExecute(Executor exec, Params... params) {
		if (exec == null) {
			execute(params);
		} else {
			executeOnExecutor(exec, params);
		}
	}
}
