/*
 * Shows a "new" marker on the FAQ row while the stored new_faq value differs from cur_faq. The row
 * view is kept in the inherited mView field when it is bound. A click copies new_faq into cur_faq
 * and asks for a rebind, which hides the marker.
 */
package com.cynolin.smart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 자주하는 질문 페프런스 화면
 * 
 */
public class IntentFAQPreferenceScreen extends IntentPreferenceScreen {

	public IntentFAQPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		mView = view;
		setNewIcon();
	}

	public void setNewIcon() {
		if (mView != null) {
			SharedPreferences pref = getSharedPreferences();
			String curFAQ = pref.getString("cur_faq", "");
			// cur_faq is the default here, so a missing new_faq counts as equal and the marker
			// stays hidden. With cur "3" and new "4", the marker shows.
			String newFAQ = pref.getString("new_faq", curFAQ);

			ImageView v = (ImageView) mView.findViewById(R.id.icon2);
			
			if (!curFAQ.equals(newFAQ)) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void onClick() {
		super.onClick();

		// 현재값 변경
		SharedPreferences pref = getSharedPreferences();
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("cur_faq", pref.getString("new_faq", ""));
		editor.commit();
		// This triggers a rebind, so setNewIcon runs again with the values now equal.
		notifyChanged();
	}
}
