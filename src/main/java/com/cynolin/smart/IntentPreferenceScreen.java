package com.cynolin.smart;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * 새 창으로 이동
 * 타이틀, 공지사항, 버전 정보 등...
 * 
 */
public class IntentPreferenceScreen extends Preference {
	/**
	 * Set by subclasses in onBindView; null until the row is first bound, which they check.
	 */
	public View mView;

	public IntentPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 레이아웃 지정
		setLayoutResource(R.layout.preference_list);
		setWidgetLayoutResource(R.layout.preference_button_icon);
	}

}
