// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: marks a method taking a View
// that ViewUtils.inject binds as the click listener of the views with these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/**
	 * No parentId here, unlike xUtils.
	 */
	int[] value();
}
