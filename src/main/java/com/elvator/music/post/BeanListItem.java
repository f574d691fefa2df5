/*
 * MenuItem list entry holding a title (item), two descriptions, a spoken string and an arbitrary
 * entity object. Its text getters and setters are marked not to serialize. toJSONString also drops
 * every name in fieldSet, so the JSON carries the remaining properties, such as the entity.
 * getSpeakString derives the spoken text from the title and descriptions.
 */
package com.elvator.music.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.MenuItem;
import com.elvator.support.Fusion;

import java.util.ArrayList;
import java.util.List;

public class BeanListItem extends MenuItem {
	/**
	 * Property names the filter removes from JSON output; filled once in the static block below.
	 */
	private static List<String> fieldSet = new ArrayList<String>();

	static {
		fieldSet.add("commonIconId");
		fieldSet.add("multiSelected");
		fieldSet.add("transFormedCommonTitle");
		fieldSet.add("isDummy");
		fieldSet.add("itemId");
		fieldSet.add("commonTitle");
		fieldSet.add("item");
		fieldSet.add("speakString");
		fieldSet.add("description");
	}

	/**
	 * Returns false, which drops the property, for any name found in fieldSet by a linear scan;
	 * every other property is kept.
	 */
	protected static final PropertyFilter filter = new PropertyFilter() {
		public boolean apply(Object src, String name, Object value) {
			for (String field : fieldSet) {
				if (field.equals(name)) {
					return false;
				}
			}
			return true;
		}
	};

	private Object entity;
	private String item;
	private String description;
	private String speakString;
	private String description2;

	public BeanListItem() {
		super();
	}

	public BeanListItem(String item, Object entity) {
		this.item = item;
		this.entity = entity;
	}

	public BeanListItem(String topString, String centerString) {
		item = topString;
		description = centerString;
	}

	public BeanListItem(String topString, String centerString, String bottomString) {
		item = topString;
		description = centerString;
		speakString = bottomString;
	}

	public BeanListItem(String item, String description, String description2, String ignored) {
		this.item = item;
		this.description = description;
		this.description2 = description2;
	}

	public static PropertyFilter getPropertyFilter() {
		return filter;
	}

	@Override
	@JSONField(serialize=false)
	public String getDescription() {
		return description;
	}

	@Override
	@JSONField(serialize=false)
	public String getDescription2() {
		return description2;
	}

	public Object getEntity() {
		return entity;
	}
	@Override
	@JSONField(serialize=false)
	public String getItem() {
		return item;
	}

	@Override
	@JSONField(serialize=false)
	public String getSpeakString() {
		// While item or description is non-null, the text is rebuilt on each call and overwrites
		// any speakString set earlier. For example, item "A", description "B" and description2 "C"
		// give "A，B,C". Only when both are null is the stored value returned.
		if (item != null || description != null) {
			StringBuilder sb = new StringBuilder();
			if (!Fusion.isEmpty(item))
				sb.append(item);
			if (!Fusion.isEmpty(description))
				sb.append("，").append(description);
			if (!Fusion.isEmpty(description2))
				sb.append(",").append(description2);
			this.speakString = sb.toString();
		}
		return speakString;
	}

	@JSONField(serialize=false)
	public void setDescription(String description) {
		this.description = description;
	}

	@JSONField(serialize=false)
	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	@JSONField(serialize=false)
	public void setItem(String item) {
		this.item = item;
	}

	@JSONField(serialize=false)
	public void setSpeakString(String speakString) {
		this.speakString = speakString;
	}

	public String toJSONString() {
		return JSON.toJSONString(this, filter);
	}

}
