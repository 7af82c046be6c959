/*
 * Shows a "new" marker on the notice row when new_notice differs from cur_notice. A click sets the
 * two values equal and rebinds the row, which hides the marker until a different new_notice is
 * stored.
 */
package com.cynolin.smart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 공지 페프런스 화면
 * 
 */
public class IntentNoticePreferenceScreen extends IntentPreferenceScreen {

	public IntentNoticePreferenceScreen(Context context, AttributeSet attrs) {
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
			String curNotice = pref.getString("cur_notice", "");
			// With cur_notice as the fallback, an absent new_notice makes the two strings equal
			// and the marker stays hidden. An empty cur_notice next to a stored "7" makes it
			// visible.
			String newNotice = pref.getString("new_notice", curNotice);

			ImageView v = (ImageView) mView.findViewById(R.id.icon2);
			
			if (curNotice.equals(newNotice)) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onClick() {
		super.onClick();

		// 현재값 변경
		SharedPreferences pref = getSharedPreferences();
		SharedPreferences.Editor editor = pref.edit();

		// If new_notice is absent, cur_notice becomes the empty string.
		editor.putString("cur_notice", pref.getString("new_notice", ""));
		editor.commit();
		notifyChanged();
	}
}
