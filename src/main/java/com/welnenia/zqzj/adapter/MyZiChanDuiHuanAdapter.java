/*
 * Shows one row per group of ZiChanChildBean, each group being an inner list, and takes the row
 * header from the group's first bean. A group with several beans fills childContainerLayout with
 * one inflated child view per bean, while a one-bean group uses the fixed childLayout; in both
 * cases tapping a bean opens MyZiChanDuiHuanDetaiActivity with that bean. The outer list is kept
 * by reference and replaced through refreshData.
 */
package com.welnenia.zqzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.model.MyZiChanDuiHuanBean.ZiChanChildBean;
import com.welnenia.zqzj.ui.activity.MyZiChanDuiHuanDetaiActivity;

import java.util.ArrayList;
import java.util.List;

public class MyZiChanDuiHuanAdapter extends BaseAdapter {
    /**
     * Must be an Activity: it is cast for the inflater and also used to start the detail screen.
     */
    private Context mContext;

    /**
     * Every inner list must hold at least one bean, because getView reads element 0 of each group
     * without checking.
     */
    private List<List<ZiChanChildBean>> listBeans = new ArrayList<List<ZiChanChildBean>>();

    public MyZiChanDuiHuanAdapter(Context context, List<List<ZiChanChildBean>> listBeans) {
        this.mContext = context;
        this.listBeans = listBeans;
    }

    public void refreshData(List<List<ZiChanChildBean>> newListBeans) {
        listBeans = newListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set when a row is first inflated and then reused to inflate child views; a recycled row only
     * reaches binding after an earlier call has set it.
     */
    LayoutInflater layoutInflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        // Declared final so the click listeners created below can capture the group.
        final List<ZiChanChildBean> ziChanChildBeans = listBeans.get(position);
        if (convertView == null) {
            layoutInflater = ((Activity) mContext).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.my_zichan_duihuan_listitem, parent, false);
            viewHolder.ziChanNameTxt = (TextView) convertView.findViewById(R.id.zichanNameTxt);
            viewHolder.muQianGuZhiTxt = (TextView) convertView.findViewById(R.id.muQianGuZhiTxt);
            viewHolder.childContainerLayout = (LinearLayout) convertView.findViewById(R.id.childContainerLayout);
            viewHolder.childLayout = (RelativeLayout) convertView.findViewById(R.id.childLayout);
            viewHolder.zhaiQuanNameTxt = (TextView) convertView.findViewById(R.id.zhaiQuanNameTxt);
            viewHolder.zhaiQuanValueTxt = (TextView) convertView.findViewById(R.id.zhaiQuanValueTxt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.ziChanNameTxt.setText(ziChanChildBeans.get(0).ziChanName);
        // The valuation line wraps nowGuZhi in a fixed prefix and suffix with no spaces, e.g.
        // nowGuZhi "1200" gives prefix, 1200, suffix.
        viewHolder.muQianGuZhiTxt.setText("目前估值" + ziChanChildBeans.get(0).nowGuZhi + "元");

        // Each branch sets the visibility of both containers, so a recycled row can switch between
        // a multi-bean group and a one-bean group in either direction.
        if (ziChanChildBeans.size() > 1) {
            viewHolder.childContainerLayout.setVisibility(View.VISIBLE);
            viewHolder.childLayout.setVisibility(View.GONE);
            // A recycled row still holds the child views of the group it last showed, so they are
            // removed first; without this a row reused for a 3-bean group after a 2-bean group
            // would show 5 children.
            viewHolder.childContainerLayout.removeAllViews();

            for (int j = 0; j < ziChanChildBeans.size(); j++) {
                // Inflated with no parent, so layout params come from addView on the container
                // below.
                View view = layoutInflater.inflate(R.layout.my_zichan_duihuan_child_layout, null, false);
                // the tag holds the child index used by the click listener
                view.setTag(j);
                TextView zhaiQuanNameTxt = (TextView) view.findViewById(R.id.zhaiQuanNameTxt);
                zhaiQuanNameTxt.setText(ziChanChildBeans.get(j).zhaiQuanName);
                TextView zhaiQuanValueTxt = (TextView) view.findViewById(R.id.zhaiQuanValueTxt);
                zhaiQuanValueTxt.setText(ziChanChildBeans.get(j).oldZhaiQuanValue);
                viewHolder.childContainerLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the third child reads 2 here and sends ziChanChildBeans.get(2)
                        // to the detail screen.
                        int position = (Integer) v.getTag();
                        Intent it = new Intent(mContext, MyZiChanDuiHuanDetaiActivity.class);
                        // The bean is passed as a Serializable under the key "data".
                        it.putExtra("data", ziChanChildBeans.get(position));
                        mContext.startActivity(it);
                    }
                });
            }
        } else {
            viewHolder.childContainerLayout.setVisibility(View.GONE);
            viewHolder.childLayout.setVisibility(View.VISIBLE);
            // Single-bean case: the fixed row shows the first bean's name and old value.
            viewHolder.zhaiQuanNameTxt.setText(ziChanChildBeans.get(0).zhaiQuanName);
            viewHolder.zhaiQuanValueTxt.setText(ziChanChildBeans.get(0).oldZhaiQuanValue);

            // The listener is set again on every bind so it captures the group now shown, not the
            // one bound when the row was last used.
            viewHolder.childLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, MyZiChanDuiHuanDetaiActivity.class);
                    it.putExtra("data", ziChanChildBeans.get(0));
                    mContext.startActivity(it);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the header texts, both child containers and the fixed single-child texts for one
     * inflated row.
     */
    public class ViewHolder {
        public TextView ziChanNameTxt;
        public TextView muQianGuZhiTxt;
        public LinearLayout childContainerLayout;
        public RelativeLayout childLayout;
        public TextView zhaiQuanNameTxt;
        public TextView zhaiQuanValueTxt;
    }
}
