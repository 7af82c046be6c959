/*
 * Builds a login row from the default shared preferences. If login_status is true, it shows a
 * logout widget titled with the stored id. Otherwise it shows a login widget and a prompt title.
 */
package com.cynolin.smart;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class IntentLoginPreferenceScreen extends Preference {

	Context context;
	public IntentLoginPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// 레이아웃 지정
		setLayoutResource(R.layout.preference_list);
		
		// This no-argument method does not override the framework's bind. The state is read only
		// here, so a later login change shows up only if something calls it again.
		onBindView();
	}

	public void onBindView() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean bLogin = pref.getBoolean("login_status",false);
		String strId = pref.getString("id", "");
		if( bLogin ) {
			setWidgetLayoutResource(R.layout.preference_button_logout_icon);
			setTitle(strId);
		} else {
			setWidgetLayoutResource(R.layout.preference_button_login_icon);
			setTitle("로그인 하세요");
		}
	}
		
}
