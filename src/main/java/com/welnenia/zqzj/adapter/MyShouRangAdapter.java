/*
 * Binds a list of MyShouRangItemBean into rows of R.layout.my_shourang_listitem, one row per bean,
 * writing seven bean strings into text views. The caller's list is kept by reference and swapped
 * wholesale by refreshData, which asks the widget to rebind. Inflated rows cache their text views
 * in a ViewHolder stored in the tag, so recycled rows skip the lookups.
 */
package com.welnenia.zqzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.model.MyShouRangBean.MyShouRangItemBean;

import java.util.ArrayList;
import java.util.List;

public class MyShouRangAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because getView casts it to one to reach the layout inflater.
     */
    private Context mContext;

    private List<MyShouRangItemBean> listBeans = new ArrayList<MyShouRangItemBean>();

    public MyShouRangAdapter(Context context,List<MyShouRangItemBean> listBeans){
        this.mContext = context;
        this.listBeans = listBeans;
    }

    /**
     * The new list must be non-null because getCount calls size() on it once the redraw runs.
     */
    public void refreshData(List<MyShouRangItemBean> newListBeans){
        listBeans = newListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Yields the position boxed as an Integer, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        MyShouRangItemBean bean = listBeans.get(position);
        // Only a freshly inflated row gets its holder built, its tag set and its click listener
        // attached; a recycled row already carries all three from when it was inflated.
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_shourang_listitem, parent, false);
            viewHolder.zhaiQuanNameTxt = (TextView)convertView.findViewById(R.id.zhaiQuanNameTxt);
            viewHolder.zhaiQuanStatusTxt = (TextView)convertView.findViewById(R.id.zhaiQuanStatusTxt);
            viewHolder.yuanZhaiQuanValueTxt = (TextView)convertView.findViewById(R.id.yuanZhaiQuanValueTxt);
            viewHolder.duiFuValueTxt = (TextView)convertView.findViewById(R.id.duiFuValueTxt);
            viewHolder.shouYiValueTxt = (TextView)convertView.findViewById(R.id.shouYiValueTxt);
            viewHolder.qiXianValueTxt = (TextView)convertView.findViewById(R.id.qiXianValueTxt);
            viewHolder.zhuanrangZheKouValueTxt = (TextView)convertView.findViewById(R.id.zhuanrangZheKouValueTxt);
            convertView.setTag(viewHolder);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Ids and fields do not pair by name: duiFuValueTxt shows transferAmount and
        // zhuanrangZheKouValueTxt shows actualAmount, so a layout edit must keep these ids bound
        // to these fields.
        viewHolder.zhaiQuanNameTxt.setText(bean.name);
        viewHolder.zhaiQuanStatusTxt.setText(bean.statusName);
        viewHolder.yuanZhaiQuanValueTxt.setText(bean.amount);
        viewHolder.duiFuValueTxt.setText(bean.transferAmount);
        viewHolder.shouYiValueTxt.setText(bean.rate);
        viewHolder.qiXianValueTxt.setText(bean.term);
        viewHolder.zhuanrangZheKouValueTxt.setText(bean.actualAmount);
        return convertView;
    }

    /**
     * Holds the seven text views found once per inflated row.
     */
    public class ViewHolder{
        public TextView zhaiQuanNameTxt;
        public TextView zhaiQuanStatusTxt;
        public TextView yuanZhaiQuanValueTxt;
        public TextView duiFuValueTxt;
        public TextView shouYiValueTxt;
        public TextView qiXianValueTxt;
        public TextView zhuanrangZheKouValueTxt;
    }
}
