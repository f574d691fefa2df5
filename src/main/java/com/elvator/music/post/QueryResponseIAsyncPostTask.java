/*
 * POST task whose subclass parses the reply in onJsonParse and must store it in the public
 * QueryResponse field. handleResponse returns that response's code, or 1000 when it is null or
 * parsing throws. Unlike the other two tasks, it does not log the raw reply, and it leaves
 * activity protected for subclasses.
 */
package com.elvator.music.post;

import android.app.Activity;

import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncPostDialog;

public abstract class QueryResponseIAsyncPostTask<T> implements AsyncPostDialog.IAsyncPostTask {

	protected Activity activity;

	public QueryResponseIAsyncPostTask() {

	}

	public QueryResponseIAsyncPostTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int handleResponse(String resp) {
		try {
			onJsonParse(resp);
			if (response != null) {
				return response.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1000;
	}

	public abstract void onComplete();

	@Override
	public boolean onFail() {
		if (response == null || response.getResult() == null ||
				response.getResult() == null) {
			return false;
		}
		Fusion.syncForceTTS(response.getResult());
		return true;
	}

	public abstract void onJsonParse(String resp) ;

	@Override
	public boolean onSuccess() {
		onComplete();
		return true;
	}

	public QueryResponse<T> response;
}
