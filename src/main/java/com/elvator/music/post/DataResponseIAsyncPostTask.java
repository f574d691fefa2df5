/*
 * Runs a POST task like the ApiResponse variant, but the subclass parses the reply in onJsonParse
 * and must assign the typed response field there. handleResponse returns that field's code, or
 * 1000 when it stays null or parsing throws. onFail passes non-null result text to
 * Fusion.syncForceTTS, and onSuccess runs onComplete.
 */
package com.elvator.music.post;

import android.app.Activity;

import com.elvator.push.DataResponse;
import com.elvator.support.Fusion;
import com.elvator.common.LogUtil;
import com.elvator.support.app.AsyncPostDialog;

public abstract class DataResponseIAsyncPostTask<T> implements AsyncPostDialog.IAsyncPostTask {

	private Activity activity;

	public DataResponseIAsyncPostTask() {

	}

	public DataResponseIAsyncPostTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int handleResponse(String resp) {
		try {
			LogUtil.d("DataResponseIAsyncPostTask", "-------update/create  response:" + resp);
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

	public DataResponse<T> response;
}
