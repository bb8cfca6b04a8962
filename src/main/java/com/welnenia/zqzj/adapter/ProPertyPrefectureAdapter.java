/*
 * Shows ZiChanZhuanQuBean.ItemBean rows, one property_prefecture_listitem row per bean with its
 * project name and two amounts. getView reuses recycled rows through a ViewHolder kept in each
 * row's tag, and refreshData swaps in a whole new list and redraws.
 */
package com.welnenia.zqzj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.model.ZiChanZhuanQuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for asset zone rows of ZiChanZhuanQuBean.ItemBean.
 */
public class ProPertyPrefectureAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * The constructor and refreshData store the list they are given as is, so getCount and getView
     * need it non-null.
     */
    private List<ZiChanZhuanQuBean.ItemBean> listBeans = new ArrayList<ZiChanZhuanQuBean.ItemBean>();

    public ProPertyPrefectureAdapter(Context context, List<ZiChanZhuanQuBean.ItemBean> listBeans){
        this.mContext = context;
        this.listBeans = listBeans;
    }

    public void refreshData(List<ZiChanZhuanQuBean.ItemBean> newListBeans){
        // The list is held by reference, so later changes to it appear only after another
        // notifyDataSetChanged.
        listBeans = newListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return listBeans.get(position);
    }

    /**
     * The index into the list: the screens look the tapped bean up by this id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ZiChanZhuanQuBean.ItemBean bean = listBeans.get(position);
        // A recycled row already carries its ViewHolder as its tag, so the three lookups run only
        // for newly inflated rows.
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the ListView's layout params
            // without adding it; the ListView adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.property_prefecture_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.projectNameTxt = (TextView)convertView.findViewById(R.id.projectNameTxt);
            viewHolder.nowAmountTxt = (TextView)convertView.findViewById(R.id.nowAmountTxt);
            viewHolder.futureAmountTxt = (TextView)convertView.findViewById(R.id.futureAmountTxt);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The bean already reads "评估中" for an amount not yet known, and "…万" otherwise.
        viewHolder.projectNameTxt.setText(bean.projectName);
        viewHolder.nowAmountTxt.setText(bean.nowAmount);
        viewHolder.futureAmountTxt.setText(bean.futureAmount);
        return convertView;
    }

    public class ViewHolder{
        public TextView projectNameTxt;
        public TextView nowAmountTxt;
        public TextView futureAmountTxt;
    }
}
