/*
 * ApiResponse extended with a typed list of items and the Pagination of that page; toString
 * renders the object with fastjson.
 */
package com.elvator.music.post;

import com.alibaba.fastjson.JSON;
import com.elvator.push.ApiResponse;

import java.util.List;

public class QueryResponse<T> extends ApiResponse {
	QueryResponse(){}
	
	public QueryResponse(int code, String result) {
		super(code, result);
	}
	private List<T> items;
	private Pagination page;
	
	public List<T> getItems() {
		return items;
	}
	public Pagination getPage() {
		return page;
	}
	public void setItems(List<T> items) {
		this.items = items;
	}
	public void setPage(Pagination page) {
		this.page = page;
	}
	
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
