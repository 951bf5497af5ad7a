/*
 * Lists contacts grouped into titled sections, lets the user toggle each contact into or out of a
 * send list with a pair of lip buttons, and keeps a TextView summary of that list current. The
 * sections are pairs of label and contacts, flattened into one position range by walking the pairs
 * in order; getCount, getItem and the SectionIndexer methods all repeat that walk. Each row
 * carries both buttons, and each button's tags hold the contact and the opposite button, so one
 * shared listener can swap them. The send list and the summary view are set from outside, and
 * clicks change the list in place.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CContact;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;
import java.util.List;

public class SpreadAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener, View.OnTouchListener {

    /**
     * Sections in display order, each pair holding the header label and the contacts under it.
     * Positions run across sections, e.g. sizes 3, 2, 4 give positions 0-2, 3-4 and 5-8.
     */
    private List<Pair<String, List<CContact>>> all;
    private Context cxt;

    /**
     * Contacts chosen for sending; replaced by setmListContactsSend and grown or shrunk by the lip
     * buttons.
     */
    private ArrayList<CContact> mListContactsSend = new ArrayList<CContact>();
    /**
     * Optional summary view; every update checks it for null.
     */
    private TextView textListSend;

    /**
     * Relies on the tags set in getCustomView: each button's plain tag is the row's contact, and
     * its tag keyed by the opposite button's id is that opposite button.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.imgv_lips_off:
                    if (v.getTag() != null && mListContactsSend != null) {
                        CContact c = (CContact) v.getTag();
                        // The contact is added before the summary is rebuilt, e.g. Ann then Bo
                        // gives "(2) Ann, Bo".
                        mListContactsSend.add(c);
                        if (v.getTag(R.id.imgv_lips_on) != null) {
                            View tmp = (View) v.getTag(R.id.imgv_lips_on);
                            tmp.setVisibility(View.VISIBLE);
                            v.setVisibility(View.INVISIBLE);
                            c.setLipon(true);
                        }
                        String textlist = "";
                        for (int i = 0; i < mListContactsSend.size(); i++) {
                            CContact contact = mListContactsSend.get(i);
                            if (i > 0) {
                                textlist = textlist + ", " + contact.getName();
                            } else {
                                textlist = textlist + contact.getName();
                            }
                        }
                        if (textListSend != null) {
                            textListSend.setText("(" + mListContactsSend.size() + ") " + textlist);
                        }
                    }
                    break;

                case R.id.imgv_lips_on:
                    if (v.getTag() != null && mListContactsSend != null) {
                        CContact c = (CContact) v.getTag();
                        // Removal goes by phone rather than by object, so a different CContact
                        // instance with the same number still matches.
                        removeContactSend(c);
                        if (v.getTag(R.id.imgv_lips_off) != null) {
                            View tmp = (View) v.getTag(R.id.imgv_lips_off);
                            tmp.setVisibility(View.VISIBLE);
                            v.setVisibility(View.INVISIBLE);
                            c.setLipon(false);
                        }
                        // An empty list clears the summary instead of showing "(0) ".
                        if (mListContactsSend.size() > 0) {
                            String textlist = "";
                            for (int i = 0; i < mListContactsSend.size(); i++) {
                                CContact contact = mListContactsSend.get(i);
                                if (i > 0) {
                                    textlist = textlist + ", " + contact.getName();
                                } else {
                                    textlist = textlist + contact.getName();
                                }
                            }
                            if (textListSend != null) {
                                textListSend.setText("(" + mListContactsSend.size() + ") " + textlist);
                            }
                        } else {
                            if (textListSend != null) {
                                textListSend.setText("");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public SpreadAdapter(Context cxt, List<Pair<String, List<CContact>>> sections) {
        this.cxt = cxt;
        this.all = sections;
    }

    public void setmListContactsSend(ArrayList<CContact> mListContactsSend) {
        // Keeps the caller's list itself, so later lip clicks add to and remove from that same
        // list. The summary is rebuilt at once only if setTextListSend was called earlier;
        // otherwise it appears on the next click.
        this.mListContactsSend = mListContactsSend;
        String textlist = "";
        for (int i = 0; i < mListContactsSend.size(); i++) {
            CContact contact = mListContactsSend.get(i);
            if (i > 0) {
                textlist = textlist + ", " + contact.getName();
            } else
                textlist = textlist + contact.getName();
        }
        if (textListSend != null) {
            if (mListContactsSend.size() > 0)
                textListSend.setText("(" + mListContactsSend.size() + ") " + textlist);
            else
                textListSend.setText("");
        }
    }


    public void setTextListSend(TextView textListSend) {
        this.textListSend = textListSend;
    }

    @Override
    public int getCount() {
        // The row total is the sum of all section sizes. Headers are not rows of their own but are
        // drawn inside the first row of each section.
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            c += all.get(i).second.size();
        }
        return c;
    }

    @Override
    public CContact getItem(int position) {
        // c holds the first position of the current section. With sizes 3, 2, 4, position 4 falls
        // in section 1 (positions 3 to 4) and returns that section's item at index 1. Past the end
        // it returns null.
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            if (position >= c && position < c + all.get(i).second.size()) {
                return all.get(i).second.get(position - c);
            }
            c += all.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView mTitle;
        public TextView mName;
        public TextView mPhone;
        public Button btnLipOn;
        public Button btnLipOff;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomDropDownView(position, convertView, parent);
    }

    /**
     * Does nothing; the row buttons use mOnClickListener instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Drop-down rows fill in only the name; header, phone and buttons keep what the layout
     * declares.
     */
    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(cxt);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spread, parent, false);
            holder = new ViewHolder();
            holder.mName = (TextView) convertView.findViewById(R.id.txt_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CContact p = getItem(position);
        if (holder != null) {
            holder.mName.setText(p.getName());
        }
        return convertView;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(cxt);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spread, parent, false);
            holder = new ViewHolder();
            holder.mName = (TextView) convertView.findViewById(R.id.txt_item_title);
            holder.mTitle = (TextView) convertView.findViewById(R.id.textheader);
            holder.mPhone = (TextView) convertView.findViewById(R.id.txt_item_phone);
            holder.btnLipOn = (Button) convertView.findViewById(R.id.imgv_lips_on);
            holder.btnLipOff = (Button) convertView.findViewById(R.id.imgv_lips_off);

            // Typefaces are applied once at inflation and stay with recycled rows.
            holder.mName.setTypeface(UIUtils.getDefaultTypeFace(cxt, UIUtils.ROBOTO_BOLD));
            holder.mTitle.setTypeface(UIUtils.getDefaultTypeFace(cxt, UIUtils.ROBOTO_BOLD));
            holder.mPhone.setTypeface(UIUtils.getDefaultTypeFace(cxt, UIUtils.ROBOTO_MEDIUM));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CContact p = getItem(position);
        if (holder != null) {
            holder.mName.setText(p.getName());
            holder.mPhone.setText(p.getPhone());
            if (p.isLipon()) {
                holder.btnLipOff.setVisibility(View.INVISIBLE);
                holder.btnLipOn.setVisibility(View.VISIBLE);
            } else {
                holder.btnLipOff.setVisibility(View.VISIBLE);
                holder.btnLipOn.setVisibility(View.INVISIBLE);
            }

            // Tags and listeners are rebound on every call because a recycled row may have shown
            // another contact.
            holder.btnLipOn.setTag(p);
            holder.btnLipOn.setTag(R.id.imgv_lips_off, holder.btnLipOff);
            holder.btnLipOn.setOnClickListener(mOnClickListener);

            holder.btnLipOff.setTag(p);
            holder.btnLipOff.setTag(R.id.imgv_lips_on, holder.btnLipOn);
            holder.btnLipOff.setOnClickListener(mOnClickListener);

            // A row shows its header only when it is the first position of its section, e.g.
            // positions 0, 3 and 5 for sizes 3, 2, 4.
            int section = getSectionForPosition(position);
            boolean displaySectionHeader = getPositionForSection(section) == position;
            bindSectionHeader(convertView, position, displaySectionHeader);

            // This pass decides the final button state and replaces the visibility set from
            // p.isLipon above. Lips-on shows only if the send list has an entry with the same
            // phone that is itself marked lip on.
            if (checkHasSend(p)) {
                holder.btnLipOff.setVisibility(View.INVISIBLE);
                holder.btnLipOn.setVisibility(View.VISIBLE);
            } else {
                holder.btnLipOff.setVisibility(View.VISIBLE);
                holder.btnLipOn.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private boolean checkHasSend(CContact cContact) {
        // Phones are compared ignoring case, and the first match's flag is used; a null or empty
        // list means not sent.
        if (mListContactsSend != null && mListContactsSend.size() > 0) {
            for (CContact c : mListContactsSend) {
                if (c.getPhone().equalsIgnoreCase(cContact.getPhone())) {
                    return c.isLipon();
                }
            }
        }
        return false;
    }

    private void removeContactSend(CContact cContact) {
        // Only the first entry with a matching phone, ignoring case, is removed.
        for (int i = 0; i < mListContactsSend.size(); i++) {
            if (mListContactsSend.get(i).getPhone().equalsIgnoreCase(cContact.getPhone())) {
                mListContactsSend.remove(i);
                break;
            }
        }

    }

    private void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        if (displaySectionHeader) {
            TextView txtHearder = (TextView) view.findViewById(R.id.textheader);
            // The header text is the upper-cased section label from getSections.
            txtHearder.setText((CharSequence) getSections()[this.getSectionForPosition(position)]);
            txtHearder.setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.textheader)).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves touch events unconsumed, so normal handling continues.
        return false;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped to the first or last, e.g. section 7 with three
        // sections gives the start of section 2. With no sections the loop never runs and 0 is
        // returned.
        if (section < 0)
            section = 0;
        if (section >= all.size())
            section = all.size() - 1;
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            if (section == i) {
                return c;
            }
            c += all.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the same walk as getItem but returns the section index; a position outside every
        // section gives -1.
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            if (position >= c && position < c + all.get(i).second.size()) {
                return i;
            }
            c += all.get(i).second.size();
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Labels are upper-cased afresh on each call, and the array index is the section index.
        String[] res = new String[all.size()];
        for (int i = 0; i < all.size(); i++) {
            res[i] = all.get(i).first.toUpperCase();
        }
        return res;
    }

}
