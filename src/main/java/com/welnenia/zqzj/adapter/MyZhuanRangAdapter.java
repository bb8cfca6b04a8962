/*
 * Renders each MyZhuanRangItemBean as a row of R.layout.my_zhuanrang_listitem, filling seven text
 * views from the bean and showing an extra reason line only when the bean's reason is non-empty.
 * The caller's list is kept by reference, read on every getCount and getView call, and replaced
 * through refreshData, which triggers a rebind. A ViewHolder in the row's tag lets recycled rows
 * skip view lookups.
 */
package com.welnenia.zqzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.model.MyZhuanRangListBean.MyZhuanRangItemBean;

import java.util.ArrayList;
import java.util.List;

public class MyZhuanRangAdapter extends BaseAdapter {
    /**
     * Cast to Activity in getView to obtain the inflater, so an Activity must be passed in.
     */
    private Context mContext;

    private List<MyZhuanRangItemBean> listBeans = new ArrayList<MyZhuanRangItemBean>();

    public MyZhuanRangAdapter(Context context,List<MyZhuanRangItemBean> listBeans){
        this.mContext = context;
        this.listBeans = listBeans;
    }

    /**
     * The replacement list must be non-null, since getCount calls size() on it.
     */
    public void refreshData(List<MyZhuanRangItemBean> newListBeans){
        listBeans = newListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        MyZhuanRangItemBean bean = listBeans.get(position);
        // Inflation and view lookup happen only when there is no recycled row; the lookups are
        // cached in the holder set as the tag, and later binds read it back.
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_zhuanrang_listitem, parent, false);
            viewHolder.zhaiQuanNameTxt = (TextView)convertView.findViewById(R.id.zhaiQuanNameTxt);
            viewHolder.yuanZhaiQuanValueTxt = (TextView)convertView.findViewById(R.id.yuanZhaiQuanValueTxt);
            viewHolder.duiFuValueTxt = (TextView)convertView.findViewById(R.id.duiFuValueTxt);
            viewHolder.shouYiValueTxt = (TextView)convertView.findViewById(R.id.shouYiValueTxt);
            viewHolder.qiXianValueTxt = (TextView)convertView.findViewById(R.id.qiXianValueTxt);
            viewHolder.zhuanrangZheKouValueTxt = (TextView)convertView.findViewById(R.id.zhuanrangZheKouValueTxt);
            viewHolder.zhaiQuanStatusTxt = (TextView)convertView.findViewById(R.id.zhaiQuanStatusTxt);
            viewHolder.resonTxt = (TextView)convertView.findViewById(R.id.resonTxt);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // duiFuValueTxt receives transferAmount and zhuanrangZheKouValueTxt receives transferRate,
        // so ids and fields do not match by name.
        viewHolder.zhaiQuanNameTxt.setText(bean.name);
        viewHolder.yuanZhaiQuanValueTxt.setText(bean.amount);
        viewHolder.duiFuValueTxt.setText(bean.transferAmount);
        viewHolder.shouYiValueTxt.setText(bean.rate);
        viewHolder.qiXianValueTxt.setText(bean.term);
        viewHolder.zhuanrangZheKouValueTxt.setText(bean.transferRate);
        viewHolder.zhaiQuanStatusTxt.setText(bean.statusName);

        // reason must be non-null because equals is called on it. Visibility is set in both
        // branches since a recycled row may still be VISIBLE from an earlier bean, e.g. a row that
        // showed a reason for one item is hidden again when reused for an item whose reason is "".
        if(bean.reason.equals("")){
            viewHolder.resonTxt.setVisibility(View.GONE);
        }else{
            viewHolder.resonTxt.setVisibility(View.VISIBLE);
            viewHolder.resonTxt.setText(bean.reason);
        }

        return convertView;
    }

    /**
     * Caches the eight text views, including the optional reason line, per inflated row.
     */
    public class ViewHolder{
        public TextView zhaiQuanNameTxt;
        public TextView yuanZhaiQuanValueTxt;
        public TextView duiFuValueTxt;
        public TextView shouYiValueTxt;
        public TextView qiXianValueTxt;
        public TextView zhuanrangZheKouValueTxt;
        public TextView zhaiQuanStatusTxt;
        public TextView resonTxt;
    }
}
