/*
 * Shows a list of report reasons for one complaint and sends the reason the user picks to the
 * server as an abuse report. setComplaintId has to be called before onCreate, because onCreate
 * starts downloadReport only when an id is set. ResponseGetReport refills mLstReport, the same
 * list the ReportAdapter holds. Tapping a row stores that CReport in report and tags the confirm
 * dialog's positive button with its id. Confirming calls sendReport, which posts the id and later
 * reads report for tracking; an OK reply that has a message leaves the screen through
 * HomeActivity.onBackPressed.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.adapter.ReportAdapter;
import com.mimeza.gossiphub.object.CReport;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFrag extends BaseFragment
{
    private static final String TAG = ReportFrag.class.getSimpleName();

    /**
     * Set only when the attached activity's simple class name equals HomeActivity's, so a subclass
     * would not match and it stays null; each use checks for null first.
     */
    private HomeActivity mHomeActivity;
    /**
     * True until the first onStart, so the slide-in animation runs once and not when the fragment
     * is restarted.
     */
    private boolean isAnimationStar = true;
    private ViewGroup mViewGroup;
    private ImageView mViewBg;
    private ListView mListView;
    /**
     * -1 means no complaint was set, and onCreate then skips the download.
     */
    private int mComplaintId = -1;
    /**
     * The adapter is given this list instance, so the download handler changes its contents in
     * place instead of assigning a new list.
     */
    private ArrayList<CReport> mLstReport = new ArrayList<CReport>();
    private ReportAdapter mAdapter = null;

    /**
     * The last tapped item; sendReport reads its title for tracking, so a row must have been
     * tapped before confirming.
     */
    CReport report;
    /**
     * Must run before onCreate to trigger the download; a later call only changes the complaint_id
     * that sendReport posts.
     */
    public void setComplaintId(int id)
    {
        this.mComplaintId = id;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName()))
        {
            this.mHomeActivity = ((HomeActivity) activity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter exists before any view, so the download can finish before or after
        // onCreateView and the list will still show its rows.
        this.mAdapter = new ReportAdapter(getActivity(),mLstReport);
        if(mComplaintId != -1)
        {
            downloadReport(mComplaintId);
        }
        screenName = "Report Screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, which is why the layout params are set by hand to fill the
        // parent in both directions.
        final ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_s34_report, null);
        mViewGroup = result;
        mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        CustomScrollView mScrollView = (CustomScrollView) result.findViewById(R.id.scroll_bg_s10_profile);
        mScrollView.setScrollingEnabled(false);

        mViewBg = (ImageView) result.findViewById(R.id.bg_profile_s10);

        TextView txt_title = (TextView) result.findViewById(R.id.txt_title);
        txt_title.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICANEUE_BOLD));

        TextView txt_sub_title = (TextView) result.findViewById(R.id.txt_sub_title);
        txt_sub_title.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(),UIUtils.HELVETICA_REGULAR));

        mListView = (ListView) result.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                report = (CReport) mListView.getItemAtPosition(position);
                if(report != null) {
                    // A new dialog is built on every tap, so each tap gets its own confirm dialog.
                    Dialog dialog = CreateDialogConfirm();
                    if(!dialog.isShowing()) {
                        dialog.show();
                    }

                    // the positive button carries the chosen report id to the confirm handler
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    // The button is looked up after show() because an AlertDialog creates its
                    // buttons when first shown, and getButton may return null before that.
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // The confirm handler casts this tag to String, so getReport_id must return a
                    // String.
                    button.setTag(report.getReport_id());
                }
            }
        });

        ImageView bt_close = (ImageView) result.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(mOnClickListener);

        loadThemeBg();
        return result;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        GKIMLog
                .lf(getActivity(),1, TAG + "=>onStart");

        // Also slides the main HomeActivity view out when it is attached, so both views move
        // together.
        if(isAnimationStar)
        {
            if(mHomeActivity!= null)
            {
                mHomeActivity.AnimationRightToLeftViewMain();
            }
            UIUtils.sliderighttoleft(mViewGroup,getActivity());
        }

        isAnimationStar = false;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.bt_close:
                    if(mHomeActivity != null)
                    {
                        mHomeActivity.onBackPressed();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A stored theme value of -1 uses the bundled pink drawable; any other value loads
     * getThemeBackground() through ImageLoader. It does nothing before onCreateView has set
     * mViewBg.
     */
    public void loadThemeBg()
    {
        if(mViewBg != null)
        {
            if(AppPreferenceManager.getTheme("pref_keyname_theme") == -1)
            {
                mViewBg.setImageResource(R.drawable.pinkbg);
            } else
            {
               ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(),mViewBg);
            }
        }
    }

    /**
     * Handles the reply to sendReport. Status OK with a "message" key closes the screen, and OK
     * without one does nothing. Any other status shows the "error" text. A reply without "status"
     * only dismisses the waiting dialog.
     */
    private JsonHttpResponseHandler jsonHttpResponseHandlerSend = new JsonHttpResponseHandlerCustomer()
    {

        @Override
        public void onSuccess(JSONObject jsonObject)
        {
            GKIMLog.l(1,TAG + " API_REPORT:" + jsonObject);
            UIUtils.dismissWaitingDialog();
            if(jsonObject.has("status"))
            {
                try
                {
                    if(jsonObject.getString("status").equalsIgnoreCase("OK"))
                    {
                        if(jsonObject.has("message"))
                        {
                           if(mHomeActivity != null)
                           {
                               mHomeActivity.onBackPressed();
                           }

                        }
                    } else
                    {
                        // If "error" is missing this throws; the catch below only prints the
                        // trace, so no dialog appears.
                        String error = jsonObject.getString("error");
                        // The user may have left the screen before the reply arrived.
                        if(getActivity() != null)
                        {
                            AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), error);
                            if(dialog != null && !dialog.isShowing())
                            {
                                dialog.show();
                            }
                        }
                    }
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonObject)
        {
            // Every failure gives the same connection-lost message, whatever the error or JSON
            // body.
            super.onFailure(error, jsonObject);
            UIUtils.dismissWaitingDialog();
            if(getActivity() != null)
            {
                AlertDialog dialog = (AlertDialog) UIUtils
                        .onCreateDialog(getActivity(), getString(R.string.internet_connection_lost));
                if(dialog != null && !dialog.isShowing())
                {
                    dialog.show();
                }
            }
        }
    };

    /**
     * reportId is the report id taken from the confirm button's tag. It is sent as "reportabuse_id"
     * together with the current complaint id.
     */
    private void sendReport(String reportId)
    {
        // When offline, nothing is posted and only the connection-lost dialog is shown.
        if(AppPreferenceManager.isConnectionAvailable())
        {
            UIUtils.showWaitingDialog(getActivity(), false);
            JSONObject jsonParam = new JSONObject();
            try
            {
                jsonParam.put("complaint_id", mComplaintId);
                jsonParam.put("reportabuse_id",reportId);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
            StringEntity entity = null;
            try
            {
                entity = new StringEntity(jsonParam.toString());
            } catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            GKIMLog.l(1,
                    TAG + " jsonObject.toString():" + jsonParam.toString());
            String authorization = AppPreferenceManager.getPrefAuthorization();
            // The Authorization header is sent only when the stored value is non-empty; otherwise
            // the post goes out with no headers.
            if(authorization != null && authorization.length() > 0)
            {
                Header[] headers = new Header[]{
                        new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization())};
                CAsyncHttpClient.post(getActivity().getApplicationContext(),
                        "/api/complaints/reportAbuse/", headers, entity, "application/json",
                        jsonHttpResponseHandlerSend);
            } else
            {
                CAsyncHttpClient.post(getActivity().getApplicationContext(),
                        "/api/complaints/reportAbuse/", null, entity, "application/json",
                        jsonHttpResponseHandlerSend);
            }

            // Fires as soon as the post is queued, before any reply. The label joins complaint id,
            // report id, report title and user id with "|". For example, complaint 12 and report
            // "3" give "12|3|<title>|<user id>".
            Tracking.getInstance().sendEvent(getActivity(),screenName,"sendReport",mComplaintId + "|" + reportId + "|" + report.getReport_title() + "|" + AppPreferenceManager.getUserInfo().getId());
        } else
        {
            AlertDialog dialog = (AlertDialog) UIUtils
                    .onCreateDialog(getActivity(), getString(R.string.internet_connection_lost));
            if(dialog != null && !dialog.isShowing())
            {
                dialog.show();
            }
        }
    }

    /**
     * Called after mLstReport changes so the ListView redraws from the shared list.
     */
    private void refreshData() {
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * The positive button reads the report id back from its own tag, which the item click set. The
     * negative listener is empty, so Cancel only closes the dialog.
     */
    private Dialog CreateDialogConfirm()
    {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.gossiphub)
                .setMessage(R.string.confirm)
                .setPositiveButton(
                        R.string.ok_upper,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AlertDialog aldialog = (AlertDialog) dialog;
                                Button button = aldialog
                                        .getButton(AlertDialog.BUTTON_POSITIVE);
                                String reportId = (String) button.getTag();
                                sendReport(reportId);
                            }
                        }
                )
                .setNegativeButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                ).create();

    }

    /**
     * Handles the reason-list download. On status OK with "list_text_report", Gson maps that array
     * to CReport objects. Other statuses show the "error" text, and failures show the
     * connection-lost message.
     */
    private JsonHttpResponseHandlerCustomer ResponseGetReport = new JsonHttpResponseHandlerCustomer()
    {

        @Override
        public void onSuccess(JSONObject jsonObject)
        {
            GKIMLog.l(1,
                    TAG + " API_REPORT:" + jsonObject);
            UIUtils.dismissWaitingDialog();
            if(jsonObject.has("status"))
            {
                try
                {
                    if(jsonObject.getString("status").equalsIgnoreCase("OK"))
                    {
                        if(jsonObject.has("list_text_report"))
                        {
                            Gson myGson = new Gson();
                            Type type = new TypeToken<List<CReport>>()
                            {
                            }.getType();
                            ArrayList<CReport> lstObject = myGson.fromJson(jsonObject.getJSONArray("list_text_report").toString(), type);
                            // Clearing and refilling keeps the instance the adapter holds. An
                            // empty array leaves the list empty.
                            mLstReport.clear();
                            mLstReport.addAll(lstObject);
                            refreshData();

                        }
                    } else
                    {
                        String error = jsonObject.getString("error");
                        if(getActivity() != null) {
                            AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), error);
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    }
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonObject)
        {
            UIUtils.dismissWaitingDialog();
            if(getActivity() != null) {
                AlertDialog dialog = (AlertDialog) UIUtils
                        .onCreateDialog(getActivity(), getString(R.string.internet_connection_lost));
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
            super.onFailure(error, jsonObject);
        }

    };

    private void downloadReport(int id)
    {
        if(AppPreferenceManager.isConnectionAvailable())
        {
            // The complaint id is stored on the handler only; the GET itself carries no id in its
            // URL.
            ResponseGetReport.setObj(id);
            final AsyncHttpClient gkimClient = CAsyncHttpClient.getHttpClient();
            // Adds the authorization header to the shared client before the GET is sent.
            CAsyncHttpClient.addHeaderAuthorization(gkimClient);
            gkimClient.get(getActivity().getApplicationContext(),
                    CAsyncHttpClient.getAbsoluteUrl("/api/reportabuse/reportAbuseList/"), ResponseGetReport);

        } else
        {
            AlertDialog dialog = (AlertDialog) UIUtils
                    .onCreateDialog(getActivity(), getString(R.string.internet_connection_lost));
            if(dialog != null && !dialog.isShowing())
            {
                dialog.show();
            }
        }
    }
}
