/*
 * Compares the installed app's versionName with the latest version stored under new_ver. It shows
 * a "new" marker when the two differ, and writes both into the row summary. The bound row view is
 * kept in mView, so the marker can only be set after a bind. The summary needs no view.
 */
package com.cynolin.smart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 어플버전 페프런스 화면
 * 
 */
public class IntentVersionPreferenceScreen extends IntentPreferenceScreen {
	Context context;
	public IntentVersionPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		mView = view;
		setNewIcon();
		// Both calls read the installed version on their own and give the same result.
		setNewSummary();
	}
	
	/**
	 * 새 아이콘
	 */
	public void setNewIcon() {
		if (mView != null) {
			SharedPreferences pref = getSharedPreferences();
			String curVer = "";
			
            try { 
                // Flag 0 asks for no extra package details; only versionName is used. If the
                // lookup throws, curVer stays empty.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
                curVer = packageInfo.versionName; 
            } catch (PackageManager.NameNotFoundException e) {}
            
			// If new_ver was never stored, it defaults to the installed version, so the marker
			// stays hidden.
			String newVer = pref.getString("new_ver", curVer);

			ImageView v = (ImageView) mView.findViewById(R.id.icon2);

			if (!curVer.equals(newVer)) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 요약 설정
	 */
	public void setNewSummary() {
		SharedPreferences pref = getSharedPreferences();
		String curVer = "";

        try { 
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
            curVer = packageInfo.versionName; 
        } catch (PackageManager.NameNotFoundException e) {}
        
		String newVer = pref.getString("new_ver", curVer);

		// For example, an installed version of 1.0 and a stored new_ver of 1.2 give "현재버전 v.1.0 /
		// 최신버전 v.1.2".
		setSummary("현재버전 v." + curVer + " / 최신버전 v." + newVer);
	}
}
