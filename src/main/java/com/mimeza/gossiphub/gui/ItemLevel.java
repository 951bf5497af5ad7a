/*
 * Shows a level from 1 to 5 as five key icons, five step backgrounds and one visible arrow, plus a
 * level-name text view. init inflates the layout, binds every child, hides all seven arrows and
 * sets fonts. setLevel then repaints the keys, steps and arrows for the given level, and
 * setTextNameLevel sets the name. No state is kept besides the views themselves, so each valid
 * setLevel call fully redraws keys, steps and arrows 1 to 5.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.Tviewautomarquee;
import com.ixnorex.gossiphub.R;

public class ItemLevel extends LinearLayout {

	private static final String TAG = ItemLevel.class.getSimpleName();
	private TextView mTextViewLevel;
	private Tviewautomarquee mTextViewNameLevel;
	private ImageView img1,img2,img3,img4,img5,img6;
	
	/**
	 * setLevel changes arrow1 to arrow5 only, so arrow0 and arrow6 stay hidden as init leaves
	 * them; likewise img6 keeps its layout background.
	 */
	private View arrow0,arrow1,arrow2,arrow3,arrow4,arrow5,arrow6;
	private ImageView imgkey1,imgkey2,imgkey3,imgkey4,imgkey5;
	public ItemLevel(Context context) {
		super(context);
		init();
	}

	public ItemLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemLevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		inflate(getContext(), R.layout.item_level_s10, this);
		   mTextViewLevel = (TextView)this.findViewById(R.id.texttext_level_s10);
		   mTextViewNameLevel = (Tviewautomarquee)this.findViewById(R.id.text_namelevel_s10);
		   img1=(ImageView) this.findViewById(R.id.img1_s10);
		   img2=(ImageView) this.findViewById(R.id.img2_s10);
		   img3=(ImageView) this.findViewById(R.id.img3_s10);
		   img4=(ImageView) this.findViewById(R.id.img4_s10);
		   img5=(ImageView) this.findViewById(R.id.img5_s10);
		   img6=(ImageView) this.findViewById(R.id.img6_s10);
		   arrow0=this.findViewById(R.id.imgarrow0_s10);
		   arrow1=this.findViewById(R.id.imgarrow1_s10);
		   arrow2=this.findViewById(R.id.imgarrow2_s10);
		   arrow3=this.findViewById(R.id.imgarrow3_s10);
		   arrow4=this.findViewById(R.id.imgarrow4_s10);
		   arrow5=this.findViewById(R.id.imgarrow5_s10);
		   arrow6=this.findViewById(R.id.imgarrow6_s10);
		   // All arrows start hidden, so none points at a level until setLevel is called.
		   arrow0.setVisibility(View.GONE);
		   arrow1.setVisibility(View.GONE);
		   arrow2.setVisibility(View.GONE);
		   arrow3.setVisibility(View.GONE);
		   arrow4.setVisibility(View.GONE);
		   arrow5.setVisibility(View.GONE);
		   arrow6.setVisibility(View.GONE);
		   imgkey1=(ImageView) this.findViewById(R.id.imgkey1_s10);
		   imgkey2=(ImageView) this.findViewById(R.id.imgkey2_s10);
		   imgkey3=(ImageView) this.findViewById(R.id.imgkey3_s10);
		   imgkey4=(ImageView) this.findViewById(R.id.imgkey4_s10);
		   imgkey5=(ImageView) this.findViewById(R.id.imgkey5_s10);
		   

		   // Fonts are set last because setFont uses the two text views found above.
		   setFont();
	}
	public void setTextNameLevel(String textvalue){
		// The null check skips the text if the layout has no view with that id.
		if(mTextViewNameLevel!=null){
			mTextViewNameLevel.setText(textvalue);
		}
	}
	
	/**
	 * For level n in 1..5, keys 1..n get their "on" drawable and the rest "off". Arrow n is the
	 * only one of arrow1..arrow5 shown, and img1 keeps its bordered background. img2..imgn turn
	 * blue and the rest white. For example, setLevel(3) gives keys 1-3 on and 4-5 off, arrow3
	 * visible, img2 and img3 blue, and img4 and img5 white. Each case sets all fifteen of these
	 * views, so going from a higher level to a lower one leaves no leftovers.
	 */
	public void setLevel(int value){
		switch (value) {
		case 1:
			imgkey1.setBackgroundResource(R.drawable.l1_on);
			imgkey2.setBackgroundResource(R.drawable.l2_off);
			imgkey3.setBackgroundResource(R.drawable.l3_off);
			imgkey4.setBackgroundResource(R.drawable.l4_off);
			imgkey5.setBackgroundResource(R.drawable.l5_off);
			arrow1.setVisibility(View.VISIBLE);
			arrow2.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			arrow4.setVisibility(View.GONE);
			arrow5.setVisibility(View.GONE);
			img1.setBackgroundResource(R.drawable.bor_blue_s10);
			img2.setBackgroundResource(R.drawable.normal_white_s10);
			img3.setBackgroundResource(R.drawable.normal_white_s10);
			img4.setBackgroundResource(R.drawable.normal_white_s10);
			img5.setBackgroundResource(R.drawable.normal_white_s10);
			break;
		case 2:
			imgkey1.setBackgroundResource(R.drawable.l1_on);
			imgkey2.setBackgroundResource(R.drawable.l2_on);
			imgkey3.setBackgroundResource(R.drawable.l3_off);
			imgkey4.setBackgroundResource(R.drawable.l4_off);
			imgkey5.setBackgroundResource(R.drawable.l5_off);
			arrow1.setVisibility(View.GONE);
			arrow2.setVisibility(View.VISIBLE);
			arrow3.setVisibility(View.GONE);
			arrow4.setVisibility(View.GONE);
			arrow5.setVisibility(View.GONE);
			img1.setBackgroundResource(R.drawable.bor_blue_s10);
			img2.setBackgroundResource(R.drawable.normal_blue_s10);
			img3.setBackgroundResource(R.drawable.normal_white_s10);
			img4.setBackgroundResource(R.drawable.normal_white_s10);
			img5.setBackgroundResource(R.drawable.normal_white_s10);
			break;
		case 3:
			imgkey1.setBackgroundResource(R.drawable.l1_on);
			imgkey2.setBackgroundResource(R.drawable.l2_on);
			imgkey3.setBackgroundResource(R.drawable.l3_on);
			imgkey4.setBackgroundResource(R.drawable.l4_off);
			imgkey5.setBackgroundResource(R.drawable.l5_off);
			arrow1.setVisibility(View.GONE);
			arrow2.setVisibility(View.GONE);
			arrow3.setVisibility(View.VISIBLE);
			arrow4.setVisibility(View.GONE);
			arrow5.setVisibility(View.GONE);
			img1.setBackgroundResource(R.drawable.bor_blue_s10);
			img2.setBackgroundResource(R.drawable.normal_blue_s10);
			img3.setBackgroundResource(R.drawable.normal_blue_s10);
			img4.setBackgroundResource(R.drawable.normal_white_s10);
			img5.setBackgroundResource(R.drawable.normal_white_s10);
			break;
		case 4:
			imgkey1.setBackgroundResource(R.drawable.l1_on);
			imgkey2.setBackgroundResource(R.drawable.l2_on);
			imgkey3.setBackgroundResource(R.drawable.l3_on);
			imgkey4.setBackgroundResource(R.drawable.l4_on);
			imgkey5.setBackgroundResource(R.drawable.l5_off);
			arrow1.setVisibility(View.GONE);
			arrow2.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			arrow4.setVisibility(View.VISIBLE);
			arrow5.setVisibility(View.GONE);
			img1.setBackgroundResource(R.drawable.bor_blue_s10);
			img2.setBackgroundResource(R.drawable.normal_blue_s10);
			img3.setBackgroundResource(R.drawable.normal_blue_s10);
			img4.setBackgroundResource(R.drawable.normal_blue_s10);
			img5.setBackgroundResource(R.drawable.normal_white_s10);
			break;
		case 5:
			imgkey1.setBackgroundResource(R.drawable.l1_on);
			imgkey2.setBackgroundResource(R.drawable.l2_on);
			imgkey3.setBackgroundResource(R.drawable.l3_on);
			imgkey4.setBackgroundResource(R.drawable.l4_on);
			imgkey5.setBackgroundResource(R.drawable.l5_on);
			arrow1.setVisibility(View.GONE);
			arrow2.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			arrow4.setVisibility(View.GONE);
			arrow5.setVisibility(View.VISIBLE);
			img1.setBackgroundResource(R.drawable.bor_blue_s10);
			img2.setBackgroundResource(R.drawable.normal_blue_s10);
			img3.setBackgroundResource(R.drawable.normal_blue_s10);
			img4.setBackgroundResource(R.drawable.normal_blue_s10);
			img5.setBackgroundResource(R.drawable.normal_blue_s10);
			break;

		// Any value outside 1..5, such as 0, 6 or a negative number, changes nothing, so the
		// previously shown level stays on screen.
		default:
			break;
		}
	}
	/**
	 * Both text views use the medium Roboto face; this must run after init has found them.
	 */
	private void setFont() {
		mTextViewLevel.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_MEDIUM));
		mTextViewNameLevel.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_MEDIUM));

	}
}
