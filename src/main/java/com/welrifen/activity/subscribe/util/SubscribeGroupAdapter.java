/*
 * Binds each SubscribeGroup to a row from the subscribe_group layout, showing its title over a
 * background colour chosen by the row's position.
 */
package com.welrifen.activity.subscribe.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.welrifen.core.DoggAdapter;
import com.welrifen.util.ColorGenerator;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SubscribeGroupAdapter extends DoggAdapter<SubscribeGroup> {

	ColorGenerator colorGenerator = new ColorGenerator();
	
	public SubscribeGroupAdapter(Context context) {
		super(context);
	}

	@Override
	protected void populateView(View view, SubscribeGroup subscribeGroup, int index) {
		TextView textViewCategory = (TextView) view.findViewById(R.id.TextViewCategory);
		textViewCategory.setText(subscribeGroup.getTitle());
		
		View layoutCategory = view.findViewById(R.id.LayoutCategoryBackground);
		// ColorGenerator.getColor must return a string that Color.parseColor accepts, such as
		// "#RRGGBB". Otherwise parseColor throws IllegalArgumentException and the row is never
		// bound.
		layoutCategory.setBackgroundColor(Color.parseColor(colorGenerator.getColor(index)));
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.subscribe_group;
	}

}
