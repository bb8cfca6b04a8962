/*
 * Parses a received-transfer list response into item beans. The constructor walks data.rows and
 * copies each row's fields. It turns orderstatus 0, 1 or 2 into a label and passes any other value
 * through as the label. Failures are caught and printed, and rows parsed before the failure stay
 * in the list.
 */
package com.welnenia.zqzj.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShouRangBean extends DRBaseBean {
    private static final long serialVersionUID = 1L;

    public MyShouRangBean(JSONObject jsb) {
        listBeans = new ArrayList<MyShouRangItemBean>();
        try {
            if(jsb != null){
                JSONObject dataJb = jsb.optJSONObject("data");
                JSONArray rowsJSArray = dataJb.optJSONArray("rows");
                // A missing data object or rows array throws here, and the catch leaves the list
                // empty; a null jsb also gives an empty list.
                for(int i = 0;i < rowsJSArray.length();i ++){
                    JSONObject jb = rowsJSArray.optJSONObject(i);
                    MyShouRangItemBean bean = new MyShouRangItemBean();
                    bean.amount = jb.optString("amount");
                    bean.name = jb.optString("name");
                    bean.transferAmount = jb.optString("transferAmount");
                    bean.rate = jb.optString("rate");
                    bean.status = jb.optString("orderstatus");
                    if (bean.status.equals("0")){
                        bean.statusName = "受让处理中";
                    }else if (bean.status.equals("1")){
                        bean.statusName = "受让成功";
                    }else if (bean.status.equals("2")){
                        bean.statusName = "受让失败";
                    }else {
                        // Unknown codes show as they are: for example, orderstatus 3 yields the
                        // label 3, and a missing key yields an empty label.
                        bean.statusName = bean.status;
                    }
                    bean.term = jb.optString("term");
                    bean.actualAmount = jb.optString("actualAmount");
                    listBeans.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<MyShouRangItemBean> listBeans;

    public List<MyShouRangItemBean> getListBeans() {
        return listBeans;
    }

    public class MyShouRangItemBean{
        public String amount;
        public String name;
        public String transferAmount;
        public String rate;
        public String status;
        public String statusName;
        public String term;
        public String actualAmount;
    }
}
