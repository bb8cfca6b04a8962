/*
 * Shows a paged list of items fetched from the "zhuanrang_zhuanqu" endpoint, narrowed by three
 * drop-down filters (amount range, term range, repayment type), each kept as a string code.
 * onCreateView binds the views, loads the arrow animations, wires the listeners and makes the
 * first request. Choosing a filter, pulling to refresh and tapping the footer each call request()
 * again, which sends the current page and all three codes. A reply for page "1" replaces
 * allListBeans, which the adapter shares; later pages append to it, and page then advances by one.
 * The transfer button checks a stored token and verify flag before opening the registration
 * screen.
 */
package com.welnenia.zqzj.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnenia.zqzj.MainGroupActivity;
import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.ZhuanRangAdapter;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.ZhuanRangZhuanQuBean;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.activity.ZhaiQuanDengJiActivity;
import com.welnenia.zqzj.ui.activity.ZhuanRangDetailActivity;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;
import com.welnenia.zqzj.widget.recycleview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 债权转让
 */
public class TwoFragment extends MainGroupFragment {
    private View mainView;
    private Context mContext;
    private LayoutInflater mInflater;
    private TextView backTxt;
    private TextView zhuanRangTxt;
    private ImageView arrowOneImg;
    private ImageView arrowTwoImg;
    private ImageView arrowThreeImg;
    private LinearLayout loadingLayout;

    private Animation animationDown;
    private Animation animationUp;

    private LinearLayout zhuanZhangJinLayout,qiXianLayout,huanKuanTypeLayout;
    private PopupWindow zhuanRangPop,qixianPop,huanKuanTypePop;
    private PullToRefreshListView mPullToRefreshListView;
    private View footView;
    private ZhuanRangAdapter mZhuanRangAdapter;
    private TextView loadMoreTxt;

    /**
     * The same list instance is handed to the adapter in initView; request() clears and appends to
     * it in place rather than replacing it.
     */
    private List<ZhuanRangZhuanQuBean.ZhuanRangItemBean> allListBeans = new ArrayList<ZhuanRangZhuanQuBean.ZhuanRangItemBean>();

    /**
     * Dim overlay shown whenever a filter popup opens and hidden again by each popup's dismiss
     * listener.
     */
    private View viewBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity;
        // backgroundAlpha casts mContext the same way.
        mContext = (MainGroupActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept because initView inflates the footer with it.
        mInflater = inflater;
        mainView = inflater.inflate(R.layout.zhuanrang_layout, container, false);
        // initView must run first: initOnClick and request() use the views it binds, and request()
        // also shows loadingLayout.
        initView();
        initAnimation();
        initOnClick();
        request();
        return mainView;
    }

    public void initView(){
        backTxt = (TextView) mainView.findViewById(R.id.backTxt);
        zhuanRangTxt = (TextView) mainView.findViewById(R.id.zhuanRangTxt);
        arrowOneImg = (ImageView) mainView.findViewById(R.id.arrowOneImg);
        arrowTwoImg = (ImageView) mainView.findViewById(R.id.arrowTwoImg);
        arrowThreeImg = (ImageView) mainView.findViewById(R.id.arrowThreeImg);
        loadingLayout = (LinearLayout) mainView.findViewById(R.id.loadingLayout);

        zhuanZhangJinLayout = (LinearLayout) mainView.findViewById(R.id.zhuanZhangJinLayout);
        qiXianLayout = (LinearLayout) mainView.findViewById(R.id.qiXianLayout);
        huanKuanTypeLayout = (LinearLayout) mainView.findViewById(R.id.huanKuanTypeLayout);

        mPullToRefreshListView = (PullToRefreshListView) mainView.findViewById(R.id.listView);
        // The footer is inflated without a parent because the list attaches it, and its text
        // doubles as the load-more state read by the footer click handler.
        footView = mInflater.inflate(R.layout.listview_foot_layout,null,false);
        loadMoreTxt = (TextView) footView.findViewById(R.id.loadMoreTxt);
        viewBg = mainView.findViewById(R.id.viewBg);

        mZhuanRangAdapter = new ZhuanRangAdapter(mContext,allListBeans);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        mPullToRefreshListView.addFooterView(footView);
        mPullToRefreshListView.setAdapter(mZhuanRangAdapter);
    }

    /**
     * Codes sent to the server, parallel by index to the labels built in initPopWindow; the
     * default "0" is the code of the first option, 不限.
     */
    private List<String> zhuanRangMoneyStrList;
    private String zhuanRangMoneyStr = "0";
    private List<View> zhuanRangViewList = new ArrayList<View>();

    /**
     * Builds the amount popup on the first call and reuses it afterwards, so the label, code and
     * view lists are filled once. Each row's tag is its index. A tap dismisses the popup, picks
     * the code at that index, highlights that row, resets page and requests again. Example:
     * tapping the third row (index 2) sets zhuanRangMoneyStr to "11-30".
     */
    private void initPopWindow(View view) {
        if (zhuanRangPop == null) {
            final List<String> strList = new ArrayList<>();
            zhuanRangMoneyStrList = new ArrayList<>();
            strList.add("不限");
            zhuanRangMoneyStrList.add("0");

            strList.add("1-10万");
            zhuanRangMoneyStrList.add("1-10");

            strList.add("11-30万");
            zhuanRangMoneyStrList.add("11-30");

            strList.add("31-50万");
            zhuanRangMoneyStrList.add("31-50");

            strList.add("51-70万");
            zhuanRangMoneyStrList.add("51-70");

            strList.add("71-100万");
            zhuanRangMoneyStrList.add("71-100");

            strList.add("100万以上");
            zhuanRangMoneyStrList.add("100-999999");

            View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_layout, null);
            LinearLayout layoutContainer= (LinearLayout) contentView.findViewById(R.id.layoutContainer);
            // TextViews go into zhuanRangViewList in the same order as the codes, so index j in
            // the recolouring loop lines up with the tapped row's tag.
            for(int i = 0;i<strList.size();i++){
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popu_item,null);
                TextView textView = (TextView) itemView.findViewById(R.id.textOne);
                textView.setText(strList.get(i));
                zhuanRangViewList.add(textView);
                itemView.setTag(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing fires the dismiss listener, which hides viewBg and rotates
                        // the arrow back down.
                        zhuanRangPop.dismiss();
                        int position = (Integer) v.getTag();
                        zhuanRangMoneyStr = zhuanRangMoneyStrList.get(position);
                        for(int j = 0; j<zhuanRangViewList.size();j++){
                            TextView txt = (TextView)zhuanRangViewList.get(j);
                            if(j==position){
                                txt.setTextColor(Color.parseColor("#FF65D1A6"));
                            }else{
                                txt.setTextColor(Color.parseColor("#666666"));
                            }
                        }
                        // Page goes back to "1" so the success handler clears the old rows instead
                        // of appending filtered rows after them.
                        page = "1";
                        request();
                    }
                });
                layoutContainer.addView(itemView);
            }
            // A focusable popup with a background drawable and outside touch enabled closes on a
            // tap outside it or on back, and each close runs the dismiss listener.
            zhuanRangPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            zhuanRangPop.setBackgroundDrawable(new BitmapDrawable());
            zhuanRangPop.setOutsideTouchable(true);
            zhuanRangPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    viewBg.setVisibility(View.GONE);
                    if (arrowOneImg != null){
                        arrowOneImg.startAnimation(animationDown);
                    }
                }
            });
            zhuanRangPop.showAsDropDown(view);
            viewBg.setVisibility(View.VISIBLE);
            // The overlay's background drawable is set to alpha 100 of 255, a partial dim, each
            // time the popup is shown.
            viewBg.getBackground().setAlpha(100);
        }else{
            zhuanRangPop.showAsDropDown(view);
            viewBg.setVisibility(View.VISIBLE);
            viewBg.getBackground().setAlpha(100);
        }
    }

    /**
     * Both rotations use a linear interpolator and fillAfter, so the arrow stays at its end angle:
     * animationUp plays when a popup opens, animationDown when it closes.
     */
    private void initAnimation(){
        animationDown  = AnimationUtils.loadAnimation(mContext,R.anim.rotate_animtion_down);
        LinearInterpolator lin = new LinearInterpolator();
        animationDown.setInterpolator(lin);
        animationDown.setFillAfter(true);

        animationUp  = AnimationUtils.loadAnimation(mContext,R.anim.rotate_animtion);
        LinearInterpolator linTwo = new LinearInterpolator();
        animationUp.setInterpolator(linTwo);
        animationUp.setFillAfter(true);
    }

    /**
     * Term code sent with every request; "0" matches the first option, 不限.
     */
    private String zhaiQuanQiXianStr = "0";
    private List<String> zhaiQuanQiXianStrList;
    private List<View> zhaiQuanQiXianViewList = new ArrayList<View>();
    /**
     * Same lazy build-and-reuse pattern as initPopWindow, with five term options mapped to range
     * codes; the last range ends at 999999 to stand for no upper limit.
     */
    private void initQiXianPopu(View view){
        if (qixianPop == null) {
            final List<String> strList = new ArrayList<String>();
            zhaiQuanQiXianStrList = new ArrayList<String>();
            strList.add("不限");
            zhaiQuanQiXianStrList.add("0");

            strList.add("30天以内");
            zhaiQuanQiXianStrList.add("1-30");

            strList.add("30-60天");
            zhaiQuanQiXianStrList.add("30-60");

            strList.add("60-90天");
            zhaiQuanQiXianStrList.add("60-90");

            strList.add("90天以上");
            zhaiQuanQiXianStrList.add("90-999999");

            View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_layout, null);
            LinearLayout layoutContainer= (LinearLayout) contentView.findViewById(R.id.layoutContainer);
            for(int i = 0;i<strList.size();i++){
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popu_item,null);
                TextView textView = (TextView) itemView.findViewById(R.id.textOne);
                textView.setText(strList.get(i));
                zhaiQuanQiXianViewList.add(textView);
                itemView.setTag(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qixianPop.dismiss();
                        int position = (Integer) v.getTag();
                        // Example: tapping the second row (tag 1) selects "1-30".
                        zhaiQuanQiXianStr = zhaiQuanQiXianStrList.get(position);
                        for(int j = 0; j<zhaiQuanQiXianViewList.size();j++){
                            TextView txt = (TextView)zhaiQuanQiXianViewList.get(j);
                            if(j==position){
                                txt.setTextColor(Color.parseColor("#FF65D1A6"));
                            }else{
                                txt.setTextColor(Color.parseColor("#666666"));
                            }
                        }
                        // Reset to the first page so the new term filter replaces the list rather
                        // than extending it.
                        page = "1";
                        request();
                    }
                });
                layoutContainer.addView(itemView);
            }
            qixianPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            qixianPop.setBackgroundDrawable(new BitmapDrawable());
            qixianPop.setOutsideTouchable(true);
            qixianPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    viewBg.setVisibility(View.GONE);
                    if (arrowTwoImg != null){
                        arrowTwoImg.startAnimation(animationDown);
                    }
                }
            });
            qixianPop.showAsDropDown(view);
            viewBg.setVisibility(View.VISIBLE);
            viewBg.getBackground().setAlpha(100);
        }else{
            qixianPop.showAsDropDown(view);
            viewBg.setVisibility(View.VISIBLE);
            viewBg.getBackground().setAlpha(100);
        }
    }

    private List<View> huanKuanTypeViewList = new ArrayList<View>();
    /**
     * Repayment code sent with every request; "0" matches 不限 and the other options map to "1" and
     * "2".
     */
    private String huanKuanTypeStr = "0";
    private List<String> huanKuanTypeStrList;
    /**
     * Third popup with the same lazy pattern, listing three repayment options; dismissing it
     * rotates arrowThreeImg back.
     */
    private void initHuanKuan(View view){
        if (huanKuanTypePop == null) {
            final List<String> strList = new ArrayList<String>();
            huanKuanTypeStrList = new ArrayList<String>();
            strList.add("不限");
            huanKuanTypeStrList.add("0");

            strList.add("到期还本付息");
            huanKuanTypeStrList.add("1");

            strList.add("按天付息，到期还本");
            huanKuanTypeStrList.add("2");

            View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_layout, null);
            LinearLayout layoutContainer= (LinearLayout) contentView.findViewById(R.id.layoutContainer);
            for(int i = 0;i<strList.size();i++){
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popu_item,null);
                TextView textView = (TextView) itemView.findViewById(R.id.textOne);
                textView.setText(strList.get(i));
                huanKuanTypeViewList.add(textView);
                itemView.setTag(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        huanKuanTypePop.dismiss();
                        int position = (Integer) v.getTag();
                        // Example: tapping the last row (tag 2) sets huanKuanTypeStr to "2".
                        huanKuanTypeStr = huanKuanTypeStrList.get(position);
                        for(int j = 0; j<huanKuanTypeViewList.size();j++){
                            TextView txt = (TextView)huanKuanTypeViewList.get(j);
                            if(j==position){
                                txt.setTextColor(Color.parseColor("#FF65D1A6"));
                            }else{
                                txt.setTextColor(Color.parseColor("#666666"));
                            }
                        }
                        page = "1";
                        request();
                    }
                });
                layoutContainer.addView(itemView);
            }
            huanKuanTypePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            huanKuanTypePop.setBackgroundDrawable(new BitmapDrawable());
            huanKuanTypePop.setOutsideTouchable(true);
            huanKuanTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    viewBg.setVisibility(View.GONE);
                    if (arrowThreeImg != null){
                        arrowThreeImg.startAnimation(animationDown);
                    }
                }
            });
            huanKuanTypePop.showAsDropDown(view);
            viewBg.setVisibility(View.VISIBLE);
            viewBg.getBackground().setAlpha(100);
        }else{
            huanKuanTypePop.showAsDropDown(view);
            viewBg.setVisibility(View.VISIBLE);
            viewBg.getBackground().setAlpha(100);
        }
    }

    /**
     * Sets the alpha of the whole host window, from 0.0 (transparent) to 1.0 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((MainGroupActivity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;  //0.0-1.0
        ((MainGroupActivity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * A missing or empty stored "userToken" counts as logged out; any other value counts as logged
     * in.
     */
    public boolean isLogin(){
        boolean isflag;
        String userToken = SharedDataManager.getIntence().getValue("userToken", "");
        if(userToken.equals("")){
            isflag = false;
        }else{
            isflag = true;
        }
        return isflag;
    }

    /**
     * The parameter only serves as the Intent's context; the activity is started through this
     * fragment.
     */
    public void Login(Context fromActivity) {
        Intent intent = new Intent(fromActivity, LoginActivity.class);
        startActivity(intent);
    }

    public void initOnClick(){
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer acts only while its text is 加载更多; while it reads 正在加载... or 加载完毕 a
                // tap does nothing, which keeps repeated taps from sending the same page again.
                if(loadMoreTxt.getText().toString().equals("加载更多")){
                    request();
                    loadMoreTxt.setText("正在加载...");
                }
            }
        });

        zhuanRangTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored "verify" code decides the outcome: "0", "2" and "3" each show a
                // dialog describing that state, "1" opens ZhaiQuanDengJiActivity, and any other
                // value, including the empty default, does nothing.
                if(isLogin()){
                    String verify = SharedDataManager.getIntence().getValue("verify", "");
                    if(verify.equals("0")){
                        ZQZJDialog dialog = new ZQZJDialog(mContext,
                                "未认证","去个人中心-我的资料-编辑资料上传身份证完成认证");
                        dialog.show();
                    }else if(verify.equals("2")){
                        ZQZJDialog dialog = new ZQZJDialog(mContext,
                                "认证失败","去个人中心-我的资料-编辑资料上传身份证完成认证");
                        dialog.show();
                    }else if(verify.equals("3")){
                        ZQZJDialog dialog = new ZQZJDialog(mContext,
                                "认证申请已提交","认证审核通过后，方可进行债权转让");
                        dialog.show();
                    }else if(verify.equals("1")){
                        Intent i = new Intent(mContext, ZhaiQuanDengJiActivity.class);
                        mContext.startActivity(i);
                    }
                }else{
                    Login(mContext);
                }
            }
        });

        // Each filter header rotates its arrow up, then shows its popup anchored below the header
        // itself.
        zhuanZhangJinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(arrowOneImg != null){
                    arrowOneImg.startAnimation(animationUp);
                }
                initPopWindow(zhuanZhangJinLayout);
            }
        });

        qiXianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(arrowTwoImg != null){
                    arrowTwoImg.startAnimation(animationUp);
                }
                initQiXianPopu(qiXianLayout);
            }
        });

        huanKuanTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(arrowThreeImg != null){
                    arrowThreeImg.startAnimation(animationUp);
                }
                initHuanKuan(huanKuanTypeLayout);
            }
        });

        // Only onUpdateStart does work: a pull reloads from page "1" with the current filters, and
        // the other two callbacks are left empty.
        mPullToRefreshListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
            @Override
            public void updateBackground() {

            }

            @Override
            public void onUpdateStart() {
                page = "1";
                request();
            }

            @Override
            public void updateUI() {

            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext, ZhuanRangDetailActivity.class);
                // The row id, cast to int, indexes allListBeans, and that item's id field goes to
                // the detail screen as the "ID" extra.
                i.putExtra("ID",allListBeans.get((int)id).id);
                mContext.startActivity(i);
            }
        });
    }

    /**
     * page holds the next page to request as a decimal string; lastPage is set to the same value
     * after each successful load.
     */
    private String page = "1";
    private String lastPage = "1";
    /**
     * Parses page, adds one and stores it back. Example: "1" becomes "2", so the next footer tap
     * fetches the second page. Parsing works because page is only ever set to "1" or a value
     * produced here.
     */
    private void refreshView(){
        int pageInt = Integer.parseInt(page);
        page = String.valueOf(pageInt+1);
        lastPage = page;
    }

    public void request(){
        // The loading layout is hidden again when the reply or the failure arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        DRHttpManager drHttp = new DRHttpManager();
        // Headers and body parameters are both built from the current page and the row count
        // Consts.row_other; the body also carries the three filter codes, so every request
        // reflects the latest filter choices.
        String[][] headers = RequestParamerBuilder.getZhuanRangZhuanQu(page, Consts.row_other);
        String[][] strParam = RequestParamerBuilder.getZhuanRangZhuanQuParame(page, Consts.row_other,
                zhuanRangMoneyStr, zhaiQuanQiXianStr, huanKuanTypeStr);
        drHttp.post("zhuanrang_zhuanqu", strParam, headers, new DRRequestCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(DRResponseBean bean) {
                super.onError(bean);
                loadingLayout.setVisibility(View.GONE);
                // On failure the footer goes back to 加载更多 so the same page can be retried; page
                // stays unchanged because refreshView is not called.
                loadMoreTxt.setText("加载更多");
            }

            @Override
            public void onSuccess(DRResponseBean bean) {
                super.onSuccess(bean);
                loadingLayout.setVisibility(View.GONE);
                ZhuanRangZhuanQuBean  zhuanRangZhuanQuBean = new ZhuanRangZhuanQuBean(bean.getJson());
                // Fewer than 10 rows is treated as the last page: the footer shows 加载完毕, which
                // turns off its click. Example: 7 rows give 加载完毕, while 10 or more keep 加载更多.
                if(zhuanRangZhuanQuBean.getListBeans().size()<10){
                    loadMoreTxt.setText("加载完毕");
                }else{
                    loadMoreTxt.setText("加载更多");
                }
                // Page "1" comes from the first load, a filter change or a pull-to-refresh, so the
                // old rows are dropped; any other page is appended.
                if(page.equals("1")){
                    allListBeans.clear();
                }
                allListBeans.addAll(zhuanRangZhuanQuBean.getListBeans());
                mZhuanRangAdapter.refreshData(allListBeans);
                // Page is advanced only after the rows are merged, so the page check above still
                // sees the page that was requested.
                refreshView();
            }

            @Override
            public void onLogin() {
                super.onLogin();
            }
        });
    }
}
