/*
 * Feeds an adapter-backed list widget with one row per DuiHuanBeanItemBean, inflating
 * R.layout.duihuan_listitem and copying seven string fields of the bean into its text views. The
 * list from the constructor or refreshData is kept by reference, and getCount and getView read it
 * on every call, so the caller owns it and changes appear only after notifyDataSetChanged, which
 * refreshData calls. Rows are recycled through a ViewHolder stored in the row's tag, and each
 * row's background depends on the bean's isCheck flag.
 */
package com.welnenia.zqzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.model.DuiHuanBean.DuiHuanBeanItemBean;

import java.util.ArrayList;
import java.util.List;

public class DuiHuanAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because getView casts it to one to get a layout inflater; any other
     * Context makes row creation throw ClassCastException.
     */
    private Context mContext;

    /**
     * The empty initial list is replaced by the constructor argument, so getCount sees whatever
     * list the caller passed, including later changes to it.
     */
    private List<DuiHuanBeanItemBean> listBeans = new ArrayList<DuiHuanBeanItemBean>();

    public DuiHuanAdapter(Context context, List<DuiHuanBeanItemBean> listBeans){
        this.mContext = context;
        this.listBeans = listBeans;
    }

    /**
     * The new list must be non-null, since getCount calls size() on it when the widget redraws.
     */
    public void refreshData(List<DuiHuanBeanItemBean> newListBeans){
        listBeans = newListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the bean, so code that needs the
        // bean must index the list it passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever refreshData reorders or replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        DuiHuanBeanItemBean bean = listBeans.get(position);
        // No recycled row means a fresh one is inflated against parent for layout params without
        // attaching it, its views are looked up once and cached in the holder set as the tag;
        // otherwise the holder cached at inflation is read back from the tag.
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.duihuan_listitem, parent, false);
            viewHolder.zhaiQuanNameTxt = (TextView)convertView.findViewById(R.id.zhaiQuanNameTxt);
            viewHolder.yuanZhaiQuanValueTxt = (TextView)convertView.findViewById(R.id.yuanZhaiQuanValueTxt);
            viewHolder.duiFuValueTxt = (TextView)convertView.findViewById(R.id.duiFuValueTxt);
            viewHolder.shouYiValueTxt = (TextView)convertView.findViewById(R.id.shouYiValueTxt);
            viewHolder.qiXianValueTxt = (TextView)convertView.findViewById(R.id.qiXianValueTxt);
            viewHolder.zhuanrangZheKouValueTxt = (TextView)convertView.findViewById(R.id.zhuanrangZheKouValueTxt);
            viewHolder.zhaiQuanStatusTxt = (TextView)convertView.findViewById(R.id.zhaiQuanStatusTxt);
            viewHolder.contentLayout = (LinearLayout)convertView.findViewById(R.id.contentLayout);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Every field is set on each call, recycled rows included, so no text from a previously
        // shown bean survives.
        viewHolder.zhaiQuanNameTxt.setText(bean.name);
        viewHolder.yuanZhaiQuanValueTxt.setText(bean.amount);
        viewHolder.duiFuValueTxt.setText(bean.duiFuAmount);
        viewHolder.shouYiValueTxt.setText(bean.rate);
        viewHolder.qiXianValueTxt.setText(bean.term);
        viewHolder.zhuanrangZheKouValueTxt.setText(bean.transferRate);
        viewHolder.zhaiQuanStatusTxt.setText(bean.statusName);

        // Both branches set a background so a recycled row never keeps the old item's look, e.g. a
        // row bound to an item with isCheck true gets duihuan_btn_normal and switches to
        // duihuan_btn_normalone when reused for an item with isCheck false.
        if (bean.isCheck) {
            viewHolder.contentLayout.setBackgroundResource(R.drawable.duihuan_btn_normal);
        }else{
            viewHolder.contentLayout.setBackgroundResource(R.drawable.duihuan_btn_normalone);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    public class ViewHolder{
        public TextView zhaiQuanNameTxt;
        public TextView yuanZhaiQuanValueTxt;
        public TextView duiFuValueTxt;
        public TextView shouYiValueTxt;
        public TextView qiXianValueTxt;
        public TextView zhuanrangZheKouValueTxt;
        public TextView zhaiQuanStatusTxt;
        public LinearLayout contentLayout;
    }
}
