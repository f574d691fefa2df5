/*
 * Fits a POST request into the AsyncPostDialog task flow for replies shaped as ApiResponse.
 * handleResponse parses the reply with fastjson into the public response field and returns its
 * code. onFail and onSuccess then read that field, and success runs the subclass's onComplete.
 */
package com.elvator.music.post;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.push.ApiResponse;
import com.elvator.support.Fusion;
import com.elvator.common.LogUtil;
import com.elvator.support.app.AsyncPostDialog;

public abstract class ApiResponseIAsyncPostTask implements AsyncPostDialog.IAsyncPostTask {

	private Activity activity;
	public ApiResponse response;

	public ApiResponseIAsyncPostTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int handleResponse(String resp) {
		try {
			LogUtil.d("ApiResponseIAsyncPostTask", "-------update/create  response:" + resp);
			response = JSON.parseObject(resp, new TypeReference<ApiResponse>() {
			});
			if (response != null) {
				return response.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when parsing throws or gives null; if parsing threw, response keeps its earlier
		// value.
		return 1000;
	}

	public abstract void onComplete();

	@Override
	public boolean onFail() {
		// Returns false when there is no parsed reply or no result text; otherwise the result text
		// goes to Fusion.syncForceTTS and true is returned.
		if (response == null || response.getResult() == null ||
				response.getResult() == null) {
			return false;
		}
		Fusion.syncForceTTS(response.getResult());
		return true;
	}

	@Override
	public boolean onSuccess() {
		onComplete();
		return true;
	}

}
