/*
 * Builds the row for a preference entirely in code, with no layout resource: a horizontal
 * LinearLayout holding a caption on the left and a button on the right. The preference itself
 * listens for the button's clicks. A click pops up a short Toast showing this preference's key, so
 * the key set in XML or code is what the user sees.
 */
package com.cynolin.smart;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ButtonPreference extends Preference implements OnClickListener{


	public ButtonPreference(Context context) {
		super(context);
	}

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ButtonPreference(Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}
		
		@Override
		protected View onCreateView(ViewGroup parent) {
			LinearLayout layout = new LinearLayout(getContext());
			// These padding values are raw pixels, not dp, so the actual spacing differs between
			// screen densities.
			layout.setPadding(15, 5, 15, 5);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams params1 
			= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.LEFT;
			// Weight 1 lets the caption take all leftover width, which pushes the button to the
			// right end of the row.
			params1.weight = 1.0f;
			
			LinearLayout.LayoutParams params2 
			= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.RIGHT;
			
			TextView view = new TextView(getContext());
			view.setText("Button Test");
			view.setLayoutParams(params1);
			
			Button btn = new Button(getContext());
			btn.setText("로그인");
			btn.setLayoutParams(params2);
			// Passing this routes the click to onClick below.
			btn.setOnClickListener(this);
			
			layout.addView(view);
			layout.addView(btn);
			
			return layout;
		}
		
		
		@Override
		public void onClick(View view) {
			String key = getKey();
			Toast.makeText(getContext(), key, Toast.LENGTH_SHORT).show();
		}

}
