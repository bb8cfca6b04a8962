/*
 * Binds ZhuanRangItemBean entries to rows of R.layout.zhuanrang_listitem, one row per bean,
 * writing six bean strings into text views and prefixing the transfer rate with fixed label text.
 * The caller's list is kept by reference and replaced through refreshData, which asks the widget
 * to rebind. A ViewHolder stored as the row tag spares recycled rows the view lookups.
 */
package com.welnenia.zqzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.model.ZhuanRangZhuanQuBean.ZhuanRangItemBean;

import java.util.ArrayList;
import java.util.List;

public class ZhuanRangAdapter extends BaseAdapter {
    /**
     * Cast to Activity in getView to reach the inflater, so an Activity must be passed.
     */
    private Context mContext;

    private List<ZhuanRangItemBean> listBeans = new ArrayList<ZhuanRangItemBean>();

    public ZhuanRangAdapter(Context context, List<ZhuanRangItemBean> listBeans){
        this.mContext = context;
        this.listBeans = listBeans;
    }

    /**
     * The new list must be non-null because getCount calls size() on it.
     */
    public void refreshData(List<ZhuanRangItemBean> newListBeans){
        listBeans = newListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        ZhuanRangItemBean bean = listBeans.get(position);
        // A fresh row is inflated and its views cached in the tag only when nothing is recycled;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.zhuanrang_listitem, parent, false);
            viewHolder.zhaiQuanNameTxt = (TextView)convertView.findViewById(R.id.zhaiQuanNameTxt);
            viewHolder.yuanZhaiQuanValueTxt = (TextView)convertView.findViewById(R.id.yuanZhaiQuanValueTxt);
            viewHolder.zhuanRangValueTxt = (TextView)convertView.findViewById(R.id.zhuanRangValueTxt);
            viewHolder.shouYiValueTxt = (TextView)convertView.findViewById(R.id.shouYiValueTxt);
            viewHolder.qiXianValueTxt = (TextView)convertView.findViewById(R.id.qiXianValueTxt);
            viewHolder.duifuZheKouTxt = (TextView)convertView.findViewById(R.id.duifuZheKouTxt);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The name view shows projectName and the original value view shows oldAmount.
        viewHolder.zhaiQuanNameTxt.setText(bean.projectName);
        viewHolder.yuanZhaiQuanValueTxt.setText(bean.oldAmount);
        viewHolder.zhuanRangValueTxt.setText(bean.transferAmount);
        viewHolder.shouYiValueTxt.setText(bean.rate);
        viewHolder.qiXianValueTxt.setText(bean.term);
        // Fixed label text and a space are put before transferRate, e.g. transferRate "9.5" is
        // shown as the label, a space, then 9.5.
        viewHolder.duifuZheKouTxt.setText("转让折扣 " + bean.transferRate);
        return convertView;
    }

    /**
     * Holds the six text views found once per inflated row.
     */
    public class ViewHolder{
        public TextView zhaiQuanNameTxt;
        public TextView yuanZhaiQuanValueTxt;
        public TextView zhuanRangValueTxt;
        public TextView shouYiValueTxt;
        public TextView qiXianValueTxt;
        public TextView duifuZheKouTxt;
    }
}
