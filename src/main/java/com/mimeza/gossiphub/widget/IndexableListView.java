package com.mimeza.gossiphub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with the fast-scroll thumb on, which shows the sections of a SectionIndexer adapter.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set here, so XML-inflated lists get the thumb with no extra call.
		setFastScrollEnabled(true);
	}
}
