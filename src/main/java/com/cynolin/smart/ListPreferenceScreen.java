package com.cynolin.smart;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ListPreferenceScreen extends ListPreference {
	
    public ListPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 레이아웃 지정
		setLayoutResource(R.layout.preference_list);
		setWidgetLayoutResource(R.layout.preference_text_icon);
    }

    /**
     * Holds the last view passed to onBindView; setValue() writes into that one.
     */
    private View bindView;

    /**
     * ListPreference 위젯에 값 넣기
     */
	@Override
	public void setValue(String value) {
		// The value is stored first, so getEntry() below returns the label for the new value.
		super.setValue(value);

		if (bindView != null) {
			Button myButton = (Button) bindView.findViewById(R.id.mypreference_widget);
			if (myButton != null) {
				myButton.setText(getEntry()); // 기본 내장 함술 getEntry
												// 값이 넘어오면 실제 기본값을 새로 고침한다
				notifyChanged();
			}
		}
	}

    /**
     * onBindView Override 하여 값 넣기
     * 
     * 1. onBindView 
     * 	  setWidgetLayoutResource에서 지정된 widget 화면을 
     * 	    화면 배치한후 font 속성등을 설정할 수 있다.
     * 
     * 2. bindView 변수는 설정된 setValue()가 불릴때
     * 	  Override된 ListPreference widget과만 연동한다.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
 
        // The list may hand over a new or recycled view on each bind; the latest is the row shown.
        bindView = view;
         
        // Shows the entry label, not the raw value; getEntry() is null when the value matches no
        // entry.
        TextView myTextView = (TextView)view.findViewById(R.id.mypreference_widget);
        if (myTextView != null) {
        	myTextView.setText(getEntry());
        }
     
    }
}
