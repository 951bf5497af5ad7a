/*
 * Shows the home screen as a swipeable ViewPager with three fixed list pages, then one page per
 * saved hashtag, plus a blank page for adding a tag while there is room, up to nine pages. The
 * fragments and hashtags lists are kept in step, with hashtag i shown on page i + INDEX_HASHTAG,
 * and each add, replace or delete changes both. A hashtag page starts a change through
 * showSearchHashTags or the ExploreDialog callback. The chosen tag then arrives in
 * onActivityResult or onSelectHashTags, which reload that page and save the change. A signed-out
 * session saves it locally as a JSON string; a signed-in session posts it to the server through
 * addOrRemove. The fragment also handles the arrow and write buttons, the theme background and the
 * notification badge.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.SearchHashTagActivity;
import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.AppSession;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ObjectTagIOnListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewFrag extends BaseFragment implements ComplaintsFrag.SearchHashTagListener,
        ExploreDialog.OnSearchHashTagsListener {

    private String TAG = HomeNewFrag.class.getSimpleName();
    PagerAdapter adapter;
    ViewPager pager;
    /**
     * Every page of the pager, in order, with indexes below INDEX_HASHTAG holding the three fixed
     * pages; the adapter holds this same list object, so changes reach it once it is notified.
     */
    ArrayList<ComplaintsFrag> fragments = new ArrayList<ComplaintsFrag>();
    CirclePageIndicator pageIndicator;
    private LinearLayout mArrowLeft;
    private LinearLayout mArrowRight;
    /**
     * Parallel to the hashtag pages: hashtags.get(i) is shown by fragments.get(i + INDEX_HASHTAG),
     * and a null entry marks the blank page used to add a new tag.
     */
    private ArrayList<CTags> hashtags = new ArrayList<CTags>();

    /**
     * Count of fixed pages before the first hashtag page; subtracting it from a page index gives
     * the hashtags index, e.g. page 5 holds hashtags.get(2).
     */
    private static final int INDEX_HASHTAG = 3;

    Handler handler = new Handler();
    /**
     * The hashtag page that last opened the search screen; the result handlers write the chosen
     * tag into this page.
     */
    Fragment currentSearchFragment;

    private TextView mNumberNotification;
    private ImageView mViewBg;
    private ImageView	mEditStory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreate");
        super.onCreate(savedInstanceState);
        screenName = "Home Screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreateView");
        return initViewfragment(inflater, container);
    }

    /**
     * The lifecycle overrides only log the call through GKIMLog and then defer to the superclass.
     */
    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroy");
        super.onDestroy();
        // The arrow views are dropped here; initViewfragment finds and wires them again on the
        // next view creation.
        mArrowLeft = null;
        mArrowRight = null;
    }

    private View initViewfragment(LayoutInflater inflater, ViewGroup container) {
        Log.d("container id", container.getId() + "");

        ViewGroup mView = (ViewGroup) inflater.inflate(R.layout.frag_new_home, container, false);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        CustomScrollView customScrollViewBg = (CustomScrollView) mView.findViewById(R.id.scroll_bg_s10_profile);
        // The background scroll view is locked so the background image stays still while the pager
        // is swiped.
        customScrollViewBg.setScrollingEnabled(false);

        mViewBg = (ImageView) mView.findViewById(R.id.bg_profile_s10);
        mNumberNotification = (TextView) mView.findViewById(R.id.txt_number_notification);

        // The badge may be absent from the layout, so it is styled only when found;
        // setNumberNotification makes the same check.
        if (mNumberNotification != null) {
            mNumberNotification.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICA_REGULAR));
        }

        mArrowLeft = (LinearLayout) mView.findViewById(R.id.bt_arrow_left);
        mArrowLeft.setOnClickListener(mOnClickListener);
        mArrowRight = (LinearLayout) mView.findViewById(R.id.bt_arrow_right);
        mArrowRight.setOnClickListener(mOnClickListener);

        // Called after mViewBg is found, since loadThemeBg does nothing while it is null.
        loadThemeBg();
        mEditStory = (ImageView) mView.findViewById(R.id.bt_edit_s7);
        mEditStory.setOnClickListener(mOnClickListener);

        pageIndicator = (CirclePageIndicator) mView.findViewById(R.id.profile_tab_indicator);
        // Pages and their hashtags are read only on the first view creation. On later view
        // creations the existing pages are kept with the hashtags, blank entry included, that
        // match them.
        if (fragments.size() == 0) {
            loadHashTags();
            // Six tags fill every hashtag slot, giving 3 + 6 = 9 pages; with fewer, one blank page
            // is added for a new tag.
            if (hashtags.size() < 6) {
                hashtags.add(null); // add blank hashtag.
            }
            fragments.add(new FBFriendsFrag());
            fragments.add(new ArroundMeFrag());
            fragments.add(new LastestFrag());


            for (int i = 0; i < hashtags.size(); i++) {
                fragments.add(new ComplaintsFrag(hashtags.get(i)));
                // The listener is set on the page just added at i + INDEX_HASHTAG, so only hashtag
                // pages report searches and deletions back here.
                fragments.get(i + INDEX_HASHTAG).setSearchListener(this);
            }
        }

        pager = (ViewPager) mView.findViewById(R.id.custom_profile_pager);
        // The adapter gets the list itself, so later changes to fragments reach the pager after a
        // notify or a new setAdapter.
        adapter = new PagerAdapter(getActivity().getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);
        pager.setCurrentItem(1);
        // A limit of 9 keeps up to nine pages on either side loaded, which covers the nine-page
        // maximum, so no page is destroyed while swiping.
        pager.setOffscreenPageLimit(9);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {

                // Only hashtag pages that hold a tag show the hint, and the stored counter caps it
                // at two showings: counts 0 and 1 show it, 2 stops it.
                if (index >= INDEX_HASHTAG) {
                    ComplaintsFrag frag = fragments.get(index);
                    if (frag.getFavoriteTag() != null) {
                        if (AppPreferenceManager.getTimesToShowPopupHashTag() < 2) {
                            UIUtils.showMessage(getActivity(), "", "To edit this favorite \nTap again your Hashtag");
                            AppPreferenceManager.setTimesToShowPopupHashTag();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        HomeActivity activity = (HomeActivity) getActivity();
        // A negative margin makes neighbouring pages overlap, scaled to the screen; e.g.
        // scaleScreenX 1.5 gives -75 pixels.
        int margin = (int) (-50 * activity.scaleScreenX);
        pager.setPageMargin(margin);

        // On a 480-pixel-wide screen the scaled margin is replaced by a fixed -40.
        if (activity.screenWidth == 480) {
            pager.setPageMargin(-40);
        }
        return mView;
    }

    public ArrayList<ComplaintsFrag> getFragments() {
        return fragments;
    }

    /**
     * Serves the shared fragments list to the pager; getCount follows its size, so callers must
     * notify after changing the list.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        private List<ComplaintsFrag> mFragments;

        public PagerAdapter(FragmentManager fm, List<ComplaintsFrag> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * FragmentPagerAdapter names each cached fragment by this id, so keying it on the page's
         * own id rather than its position lets a page keep its fragment after earlier pages are
         * removed.
         */
        @Override
        public long getItemId(int position) {
            return mFragments.get(position).getItemId();
        }

        public Fragment getFragmentItem(int position) {
            return mFragments.get(position);
        }

        /**
         * Titles are empty, as the circle indicator shows no text.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every entry in the list is a ComplaintsFrag, so this cast also holds for the three
            // fixed pages.
            ComplaintsFrag frag = (ComplaintsFrag) super.instantiateItem(container, position);
            Log.d("Fragment:", frag.getItemId() + "/" + position);
            return frag;
        }
    }

    /**
     * Replaces the hashtags field with a new list rather than filling the old one, so callers
     * rebuild the pages afterwards.
     */
    public void loadHashTags() {
        // load hashtag from lastrun or user profile
        if (AppSession.getInstance().authorization()) {
            // For a signed-in session the field now refers to the same list object as
            // AppPreferenceManager.mListTags, so later adds, sets and removes here change that
            // list too.
            hashtags = AppPreferenceManager.mListTags;

        } else {
            // A signed-out session restores the JSON array string written by saveHashTags; an
            // empty string leaves the list empty.
            String lastHashTags = AppPreferenceManager.getLastHashtagSearch();
            Log.d("HashTags:", lastHashTags);
            hashtags = new ArrayList<CTags>();
            if (lastHashTags.length() > 0) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<CTags>>() {
                    }.getType();
                    ArrayList<CTags> lst = gson.fromJson(lastHashTags, listType);
                    hashtags.clear();
                    hashtags.addAll(lst);
                } catch (Exception e) {
                    // Stored text that fails to parse is cleared so it is not read again, and the
                    // list stays empty.
                    AppPreferenceManager.setLastHashtagSearch("");
                }
            }
        }
    }

    @Override
    public void onSelectHashTags(ExploreDialog dialog, CTags oldTag, final CTags newTags) {

        dialog.dismiss();
        // A tag with no isfav value does not change any page; choosing it opens the write dialog
        // preset with that tag instead.
        if (newTags.getIsfav() == null) { // donot fav hashtag. => write new story hashtag
            S16WriteDialog dialogwrite = null;
            dialogwrite = new S16WriteDialog(false, newTags.getTag());

            if (dialogwrite.getDialog() != null && dialogwrite.getDialog().isShowing()) {
            } else {
                dialogwrite.show(getChildFragmentManager(), "DIALOG_S16_WRITE");
            }
        } else {
            final CTags newHashTag = newTags;
            final CTags oldHashTag = oldTag;
            if (null != currentSearchFragment) {
                // The page index becomes a hashtags index, e.g. page 4 maps to hashtags.get(1).
                int index = fragments.indexOf(currentSearchFragment) - INDEX_HASHTAG;
                hashtags.set(index, newHashTag);
                ((ComplaintsFrag) currentSearchFragment).reloadData(newHashTag);
            }
            // A null old tag means the blank page was just filled, so a new blank page is appended
            // while the pager holds fewer than nine pages.
            if (oldHashTag == null && fragments.size() < 9) {
                hashtags.add(null);
                ComplaintsFrag newFrag = new ComplaintsFrag(null);
                newFrag.setSearchListener(this);
                fragments.add(newFrag);
                adapter.notifyDataSetChanged();
                pageIndicator.notifyDataSetChanged();
            }

            // Signed-out users keep tags only on the device; signed-in users send each change to
            // the server.
            if (!AppSession.getInstance().authorization()) {
                saveHashTags();
            } else {
                // Example: replacing #a (isfav "1") with #b (isfav "0") posts an add for #b, marks
                // it "1", then posts a remove for #a; when the names match, ignoring case, only
                // the new tag is sent.
                addOrRemove(newHashTag);
                if (null != oldHashTag) {
                    if (!oldHashTag.getTag().equalsIgnoreCase(newHashTag.getTag())) {
                        addOrRemove(oldHashTag);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one showSearchHashTags starts the search screen with, and both
        // tags come back as serializable extras.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                final CTags newHashTag = (CTags) data.getExtras().getSerializable(SearchHashTagActivity.HASHTAG);
                CTags oldHashTag = (CTags) data.getExtras().getSerializable(SearchHashTagActivity.OLD_HASHTAG);
                // From here the steps match the favourite branch of onSelectHashTags, applied to
                // the tag chosen on the search screen.
                if (null != currentSearchFragment) {
                    int index = fragments.indexOf(currentSearchFragment) - INDEX_HASHTAG;
                    hashtags.set(index, newHashTag);
                    ((ComplaintsFrag) currentSearchFragment).reloadData(newHashTag);
                }
                if (oldHashTag == null && fragments.size() < 9) {
                    hashtags.add(null);
                    ComplaintsFrag newFrag = new ComplaintsFrag(null);
                    newFrag.setSearchListener(this);
                    fragments.add(newFrag);
                    adapter.notifyDataSetChanged();
                    pageIndicator.notifyDataSetChanged();
                }

                if (!AppSession.getInstance().authorization()) {
                    saveHashTags();
                } else {
                    addOrRemove(newHashTag);
                    if (null != oldHashTag) {
                        if (!oldHashTag.getTag().equalsIgnoreCase(newHashTag.getTag())) {
                            addOrRemove(oldHashTag);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onDeleteHashTags(ComplaintsFrag fragsment) {
        // The page position is taken before removal so the pager can return to the same slot,
        // which then shows the following page.
        int currentIndex = fragments.indexOf(fragsment);
        int index = fragments.indexOf(fragsment) - INDEX_HASHTAG;
        // Both lists drop the same entry, keeping hashtag i on page i + INDEX_HASHTAG.
        hashtags.remove(index);
        fragments.remove(fragsment);


        // If the new last page has a tag, no blank page is left, so one is appended while there
        // are fewer than nine pages; e.g. deleting one of six tags leaves 8 pages, and the blank
        // brings it back to 9.
        ComplaintsFrag lastFragment = fragments.get(fragments.size() - 1);
        if (lastFragment.getFavoriteTag() != null && fragments.size() < 9) {
            hashtags.add(null);
            ComplaintsFrag newFrag = new ComplaintsFrag(null);
            newFrag.setSearchListener(this);
            fragments.add(newFrag);
        }

        if (!AppSession.getInstance().authorization()) {
            saveHashTags();
        } else {
            // The deleted page's tag goes to addOrRemove, which posts a remove when its isfav is
            // "1".
            addOrRemove(fragsment.getFavoriteTag());
        }

        adapter.notifyDataSetChanged();
        pageIndicator.notifyDataSetChanged();
        // Setting the adapter again rebuilds the pages from the changed list before the saved
        // position is restored.
        pager.setAdapter(adapter);
        pager.requestLayout();
        pager.setCurrentItem(currentIndex);
    }

    /**
     * Writes the tags as the JSON array string that loadHashTags reads back; null blank entries
     * are skipped, and an empty list stores an empty string.
     */
    public void saveHashTags() {
        String tags = "";
        if (hashtags.size() > 0) {
            JSONArray jsArray = new JSONArray();

            for (int i = 0; i < hashtags.size(); i++) {
                if (null != hashtags.get(i)) {
                    CTags tag = hashtags.get(i);

                    //convert hashtag to json
                    Gson gson = new Gson();
                    try {
                        // Gson gives the tag as JSON text, which is parsed into a JSONObject so
                        // the array holds objects rather than quoted strings; a tag that fails to
                        // parse is left out.
                        jsArray.put(new JSONObject(gson.toJson(tag)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            tags = jsArray.toString();
            Log.d("HashTags:", tags);
        }
        AppPreferenceManager.setLastHashtagSearch(tags);
    }

    @Override
    public void showSearchHashTags(ComplaintsFrag fragsments) {

        currentSearchFragment = fragsments;
        Intent intent = new Intent(getActivity(), SearchHashTagActivity.class);
        Bundle data = new Bundle();
        // The page's current tag goes along as the old tag; the result handlers treat a null old
        // tag as a filled blank page.
        data.putSerializable(SearchHashTagActivity.OLD_HASHTAG, fragsments.getFavoriteTag());
        intent.putExtras(data);
        // Started from the activity with code 100, the code onActivityResult checks for.
        getActivity().startActivityForResult(intent, 100);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GKIMLog.l(1, TAG + " onClick:" + v);
            HomeActivity homeActivity = (HomeActivity) getActivity();
            switch (v.getId()) {
                // The arrows pass fixed numbers to HomeActivity.swipeViewPager: 2 for the left
                // arrow, 0 for the right.
                case R.id.bt_arrow_left:
                    if (homeActivity != null) {
                        homeActivity.swipeViewPager(2);
                    }
                    break;
                case R.id.bt_arrow_right:
                    if (homeActivity != null) {
                        homeActivity.swipeViewPager(0);
                    }
                    break;
                case R.id.bt_write:
                    // delayView blocks a second tap while the dialog opens.
                    delayView(v);
                    // Without stored user info, sign-up runs first, and mIOnListenerDoWriteStory
                    // opens the write dialog once sign-up reports OnLoadPage.
                    if (AppPreferenceManager.getUserInfo() == null) {
                        if (homeActivity != null) {
                            homeActivity.doSignUp(mIOnListenerDoWriteStory);
                        }
                    } else {
                        doWriteStory();
                    }

                    break;
                case R.id.bt_edit_s7:
                    delayView(v);
                    // This dialog is built without a hashtag, unlike the one doWriteStory opens.
                    S16WriteDialog	dialogwrite	= new S16WriteDialog(false);

                    if (dialogwrite.getDialog() != null && dialogwrite.getDialog().isShowing()) {

                    } else {
                        dialogwrite.show(getChildFragmentManager(), "DIALOG_S16_WRITE");
                    }
                    break;
            }
        }
    };

    /**
     * Only OnLoadPage acts; the other callbacks do nothing.
     */
    private ObjectTagIOnListener mIOnListenerDoWriteStory = new ObjectTagIOnListener() {

        @Override
        public void OnLoadPage() {
            doWriteStory();
        }

        @Override
        public void OnError(String msg) {			}

        @Override
        public void OnDetroyDialogAnimation() {			}

        @Override
        public void OnDetroyDialog() {			}

        @Override
        public void OnData(String alias) {			}
    };

    /**
     * The add or remove endpoint is chosen from the tag's own isfav value. A tag marked "1" is
     * removed from the favourites, and any other value adds it and marks it "1". Nothing is sent without a stored
     * authorization or a connection.
     */
    private void addOrRemove(CTags tag) {

        String authorization = AppPreferenceManager.getPrefAuthorization();
        if (authorization != null && authorization.length() > 0) {
            //check network connection. if network connection isn't available. display network error.
            if (AppPreferenceManager.isConnectionAvailable()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tag", tag.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StringEntity entity = null;
                try {
                    entity = new StringEntity(jsonObject.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                GKIMLog.l(1, TAG + " loginAuthorization");
                Header[] headers = {new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization())};
                // The isfav flag is set to "1" right after the add request, before any reply
                // arrives, so the next call on the same tag object posts a remove.
                if (tag.getIsfav().equalsIgnoreCase("1")) {
                    CAsyncHttpClient.post(getActivity().getApplicationContext(), "/api/tags/removeFavourite/", headers, entity, "application/json", addOrRemoveHandler);
                } else {
                    CAsyncHttpClient.post(getActivity().getApplicationContext(), "/api/tags/addFavourite/", headers, entity, "application/json", addOrRemoveHandler);
                    tag.setIsfav("1");
                }
            } else {
                UIUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.internet_connection_lost));
            }
        } else {
            UIUtils.showToast(getActivity().getApplicationContext(), "Call login");
        }
    }

    /**
     * The replies only close the waiting dialog or log; the local tag lists were already changed
     * and are not touched here.
     */
    private JsonHttpResponseHandler addOrRemoveHandler = new JsonHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBytes, Throwable throwable) {
            super.onFailure(statusCode, headers, responseBytes, throwable);
            Log.d("addOrRemoveHandler", "Fail");
        }

        @Override
        public void onSuccess(JSONObject response) {
            UIUtils.dismissWaitingDialog();
            super.onSuccess(response);
        }



        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            super.onFailure(e, errorResponse);
            UIUtils.dismissWaitingDialog();
        }
    };

    public void refreshArround() {
        // reload the lists of the second and third pages
        fragments.get(1).getComplaintListByTag("");
        fragments.get(2).getComplaintListByTag("");
    }

    public void goToArround() {
        // reload the second page's list and show it
        fragments.get(1).getComplaintListByTag("");
        pager.setCurrentItem(1);

    }

    public void refresh() {

        loadHashTags();
        // A blank entry is added when the list is empty, or when it has fewer than six tags and
        // does not already end in a blank, so a list ending in a blank page gets no second one.
        if (hashtags.size() == 0 || (hashtags.size() < 6 && hashtags.get(hashtags.size() - 1) != null)) {
            hashtags.add(null); // add blank hashtag.
        }

        // Hashtag pages are removed from the end back to index 3, so the indexes still to remove
        // do not shift and the three fixed pages stay; e.g. with 7 pages, indexes 6, 5, 4 and 3
        // go.
        for (int i = fragments.size() - 1; i >= INDEX_HASHTAG; i--) {
            fragments.remove(i);
        }
        for (int i = 0; i < hashtags.size(); i++) {
            fragments.add(new ComplaintsFrag(hashtags.get(i)));
            fragments.get(i + INDEX_HASHTAG).setSearchListener(this);
        }
        // The adapter is set again so the pager drops its old pages and builds the new ones.
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);
        pager.setCurrentItem(1);
        adapter.notifyDataSetChanged();
        pageIndicator.notifyDataSetChanged();
    }

    /**
     * Load the background image of the current theme.
     *
     */
    public void loadThemeBg() {
        if (mViewBg != null) {
            // A theme of -1 uses the bundled pink background; any other value loads the stored
            // theme image through Universal Image Loader.
            if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
                mViewBg.setImageResource(R.drawable.pinkbg);
            } else {
                ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);

            }
        }
    }

    public void setNumberNotification(int numberNotification) {
        if (mNumberNotification != null) {
            // Zero or negative counts hide the badge with INVISIBLE, which keeps its space in the
            // layout.
            if (numberNotification > 0) {
                mNumberNotification.setVisibility(View.VISIBLE);
                mNumberNotification.setText(numberNotification + "");
            } else {
                mNumberNotification.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Disables the view for the system's long animation time so quick repeat taps cannot open a
     * second dialog; any exception here is ignored.
     */
    private void delayView(final View v) {
        try {
            if(null != v) {
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, getResources().getInteger(android.R.integer.config_longAnimTime));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the write dialog with an empty hashtag, under the same fragment tag the other write
     * dialogs use.
     */
    public void doWriteStory() {
        String hashTag = "";
        S16WriteDialog dialogwrite = null;
        dialogwrite = new S16WriteDialog(false, hashTag);

        if (dialogwrite.getDialog() != null && dialogwrite.getDialog().isShowing()) {
        } else {
            dialogwrite.show(getChildFragmentManager(), "DIALOG_S16_WRITE");
        }
    }
}
