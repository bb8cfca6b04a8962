/*
 * Shows a paged, selectable list of exchangeable items for the property detail passed under the
 * intent extra "data", and submits the selected ones for exchange. onCreate binds the views, then
 * the listeners, then fetches page one, so the first callback finds every view ready. Each
 * successful fetch of "zichan_duihuan" appends to allListBeans, which the adapter also renders,
 * and then advances page. Toggling rows reruns addTotalMoneyValue, which rebuilds sum, casId and
 * traId. The exchange button reads casId and traId when it posts "zichan_start_duihuan".
 */
package com.welnenia.zqzj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.DuiHuanAdapter;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.DuiHuanBean;
import com.welnenia.zqzj.model.ProPertyPrefectureDetailBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;
import com.welnenia.zqzj.widget.recycleview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DuiHuanActivity extends BaseActivity{

    private LinearLayout mContainerLayout;

    private TextView backTxt,writeNewZhaiQuanTxt,zhaiQuanWriteTxt,duiHuanBtn,totalValueTxt;
    private List<View> itemViews = new ArrayList<>();
    private ProPertyPrefectureDetailBean mProPertyPrefectureDetailBean;

    private PullToRefreshListView mPullToRefreshListView;
    private DuiHuanAdapter mDuiHuanAdapter;
    /**
     * Backing list handed to the adapter; page one replaces its contents and later pages append to
     * it.
     */
    private List<DuiHuanBean.DuiHuanBeanItemBean> allListBeans = new ArrayList<>();

    private RelativeLayout bottomLayout;
    private RelativeLayout emptyLayout;
    private LinearLayout loadingLayout;
    private View footView;
    private TextView loadMoreTxt;

    /**
     * Derived from the checked items in allListBeans; only addTotalMoneyValue writes these three
     * fields.
     */
    private float sum = 0;
    private String casId = "";
    private String traId = "";

    /**
     * Page number kept as a string because it goes straight into the request parameters; it holds
     * the page the next request will fetch.
     */
    private String page = "1",lastPage = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws once content has been
        // added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.duihuan_layout);

        mProPertyPrefectureDetailBean = (ProPertyPrefectureDetailBean) getIntent().getSerializableExtra("data");

        initView();
        initOnClick();
        request();
    }

    @Override
    public void initView() {
        backTxt = (TextView) findViewById(R.id.backTxt);
        totalValueTxt = (TextView) findViewById(R.id.totalValueTxt);
        writeNewZhaiQuanTxt = (TextView) findViewById(R.id.writeNewZhaiQuanTxt);
        zhaiQuanWriteTxt = (TextView) findViewById(R.id.zhaiQuanWriteTxt);
        duiHuanBtn = (TextView) findViewById(R.id.duiHuanBtn);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        footView = inflater.inflate(R.layout.listview_foot_layout, null, false);
        loadMoreTxt = (TextView) footView.findViewById(R.id.loadMoreTxt);
        mPullToRefreshListView.addFooterView(footView);
        mDuiHuanAdapter = new DuiHuanAdapter(DuiHuanActivity.this, allListBeans);
        mPullToRefreshListView.setAdapter(mDuiHuanAdapter);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
    }

    @Override
    public void initOnClick() {
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Load more only fires while the footer shows "加载更多". Taps while it reads "正在加载..." or
        // "加载完毕" are ignored, so no two page requests overlap from the footer.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadMoreTxt.getText().toString().equals("加载更多")) {
                    request();
                    loadMoreTxt.setText("正在加载...");
                }
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips isCheck on the entry whose index equals the row id the list reports. The
                // adapter and the total are then refreshed from the whole list.
                for (int i = 0; i < allListBeans.size(); i++) {
                    if (id == i) {
                        DuiHuanBean.DuiHuanBeanItemBean itemBean = allListBeans.get(i);
                        if (itemBean.isCheck) {
                            itemBean.isCheck = false;
                        } else {
                            itemBean.isCheck = true;
                        }
                    }
                }
                mDuiHuanAdapter.refreshData(allListBeans);
                addTotalMoneyValue(allListBeans);
            }
        });
        mPullToRefreshListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
            @Override
            public void updateUI() {

            }

            @Override
            public void updateBackground() {

            }

            // Pulling to refresh resets page to "1". onSuccess then clears the list instead of
            // appending, which also drops any current selection.
            @Override
            public void onUpdateStart() {
                page = "1";
                request();
            }
        });
        duiHuanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both id strings are empty only when nothing is checked, so at least one checked
                // item is required before the verify check.
                if(casId.equals("") && traId.equals("")) {
                    Toast.makeText(DuiHuanActivity.this,"请选择债权",Toast.LENGTH_LONG).show();
                } else {
                    // A stored verify of "0", "2" or "3" shows the matching dialog. Only "1"
                    // submits, and any other value does nothing.
                    String verify = SharedDataManager.getIntence().getValue("verify","");
                    if(verify.equals("0")) {
                        ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"未认证","去个人中心完成认证");
                        dialog.show();
                    } else if(verify.equals("2")) {
                        ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"认证失败","去个人中心完成认证");
                        dialog.show();
                    } else if(verify.equals("3")) {
                        ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"认证申请已提交","认证审核通过后，方可进行资产兑换");
                        dialog.show();
                    } else if(verify.equals("1")) {
                        requestDuiHuan();
                    }
                }
            }
        });
        writeNewZhaiQuanTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same verify gate as the exchange button, but a verified user is sent to
                // ZiChanDuiHuanZhaiQuanWriteActivity with this detail's ID instead.
                String verify = SharedDataManager.getIntence().getValue("verify","");
                if(verify.equals("0")) {
                    ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"未认证","去个人中心完成认证");
                    dialog.show();
                } else if(verify.equals("2")) {
                    ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"认证失败","去个人中心完成认证");
                    dialog.show();
                } else if(verify.equals("3")) {
                    ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"认证申请已提交","认证审核通过后，方可进行资产兑换");
                    dialog.show();
                } else if(verify.equals("1")) {
                    Intent i = new Intent(DuiHuanActivity.this,ZiChanDuiHuanZhaiQuanWriteActivity.class);
                    i.putExtra("ID",mProPertyPrefectureDetailBean.ID);
                    startActivity(i);
                }
            }
        });
        // Behaves exactly like writeNewZhaiQuanTxt.
        zhaiQuanWriteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verify = SharedDataManager.getIntence().getValue("verify","");
                if(verify.equals("0")) {
                    ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"未认证","去个人中心完成认证");
                    dialog.show();
                } else if(verify.equals("2")) {
                    ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"认证失败","去个人中心完成认证");
                    dialog.show();
                } else if(verify.equals("3")) {
                    ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,"认证申请已提交", "认证审核通过后，方可进行资产兑换");
                    dialog.show();
                } else if(verify.equals("1")) {
                    Intent i = new Intent(DuiHuanActivity.this,ZiChanDuiHuanZhaiQuanWriteActivity.class);
                    i.putExtra("ID",mProPertyPrefectureDetailBean.ID);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Runs after every successful fetch, so a failed request leaves page unchanged. For example,
     * page "2" becomes "3" here.
     */
    private void refreshView() {
        page = String.valueOf(Integer.parseInt(page) + 1);
        lastPage = page;
    }

    /**
     * Rebuilds the total and the comma-joined id lists from scratch on every call, so they always
     * match the current checks. Example: checked items with amount "12.5" of type "casId" with
     * casId "a", and "7.5" of type "casId" with casId "b", give sum 20.0, casId "a,b" and traId
     * "". A non-numeric amount makes Float.parseFloat throw NumberFormatException.
     */
    private void addTotalMoneyValue(List<DuiHuanBean.DuiHuanBeanItemBean> allListBeans){
        sum = 0;
        casId = "";
        traId = "";
        for (int i=0; i<allListBeans.size(); i++) {
            DuiHuanBean.DuiHuanBeanItemBean bean = allListBeans.get(i);
            if(bean.isCheck) {
                sum +=  Float.parseFloat(bean.amount);

                if(bean.type.equals("casId")) {
                    casId += bean.casId + ",";
                } else if(bean.type.equals("traId")){
                    traId += bean.traId + ",";
                }
            }
        }
        // Strips the trailing comma added after each id. The emptiness check keeps substring from
        // running on an empty string.
        if(!casId.equals("")) {
            casId = casId.substring(0, casId.length()-1);
        }
        if(!traId.equals("")) {
            traId = traId.substring(0, traId.length()-1);
        }
        // The float is shown through string concatenation, so 20 appears as "20.0".
        totalValueTxt.setText(sum + "");
    }

    @Override
    public void request(){
        DRHttpManager drHttp = new DRHttpManager();
        String token = SharedDataManager.getIntence().getValue("userToken","");
        String id = mProPertyPrefectureDetailBean.id;
        String[][] params = RequestParamerBuilder.getZiChanDuiHuan(page,Consts.row_other, id, token);
        drHttp.post("zichan_duihuan", params, new DRRequestCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(DRResponseBean bean) {
                super.onError(bean);
                // The page is not advanced, so the next tap asks for the same page again.
                loadMoreTxt.setText("加载更多");
            }

            @Override
            public void onSuccess(DRResponseBean bean) {
                super.onSuccess(bean);
                // Hides the loading indicator on the first success; the error path leaves it
                // shown.
                loadingLayout.setVisibility(View.GONE);

                DuiHuanBean duiHuanBean = new DuiHuanBean(bean.getJson());
                List<DuiHuanBean.DuiHuanBeanItemBean> beans = duiHuanBean.getListBeans();

                // A page with fewer than 10 items is treated as the last page and stops load more.
                // Exactly 10 keeps it on, so one more fetch may return empty before the footer
                // settles.
                if(beans.size() < 10) {
                    loadMoreTxt.setText("加载完毕");
                } else {
                    loadMoreTxt.setText("加载更多");
                }

                // page is read before refreshView advances it, so "1" here means this response is
                // the first page.
                if(page.equals("1")) {
                    allListBeans.clear();
                }
                allListBeans.addAll(beans);

                // If the list is still empty after merging, the write-new entry is hidden and the
                // empty placeholder is shown instead of the bottom bar.
                if (allListBeans.size() != 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    resetView();
                }
                mDuiHuanAdapter.refreshData(allListBeans);
                // Recomputed after a merge so the total and ids match the current list after a
                // refresh.
                addTotalMoneyValue(allListBeans);
                refreshView();
            }

            @Override
            public void onLogin() {
                super.onLogin();
            }
        });
    }

    /**
     * Only ever called when the merged list is empty.
     */
    private void resetView() {
        writeNewZhaiQuanTxt.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void requestDuiHuan(){
        // The button is disabled for the whole request so repeated taps cannot send duplicate
        // exchanges. Both onError and onSuccess restore its text and enable it again.
        duiHuanBtn.setText("正在兑换...");
        duiHuanBtn.setEnabled(false);

        DRHttpManager drHttp = new DRHttpManager();
        String token = SharedDataManager.getIntence().getValue("userToken","");
        String id = mProPertyPrefectureDetailBean.id;
        // Sends the comma-joined casId and traId built by addTotalMoneyValue. Either may be empty,
        // but not both, because of the button's guard.
        String[][] params = RequestParamerBuilder.getStartDuiHuan(id,casId,traId, token);
        drHttp.post("zichan_start_duihuan", params, new DRRequestCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(DRResponseBean bean) {
                super.onError(bean);
                duiHuanBtn.setText("申请兑换");
                duiHuanBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(DRResponseBean bean) {
                super.onSuccess(bean);
                duiHuanBtn.setText("申请兑换");
                duiHuanBtn.setEnabled(true);
                JSONObject json = bean.getJson();
                // A dialog with the server's msg appears only when code is "0". Other codes close
                // the request with no message from this method.
                if(json.optString("code").equals("0")) {
                    String msg = json.optString("msg");
                    ZQZJDialog dialog = new ZQZJDialog(DuiHuanActivity.this,msg);
                    dialog.show();
                }
            }

            @Override
            public void onLogin() {
                super.onLogin();
            }
        });
    }
}
