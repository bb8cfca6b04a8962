/*
 * Parses a paged transfer-list response into item beans. The constructor follows data, then
 * pageResult, then rows, and copies each row's fields. It maps status codes 1000 to 1006 to labels
 * and reads reason only for rejected (1005) rows. There is no try/catch, so a parse failure
 * reaches the caller.
 */
package com.welnenia.zqzj.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyZhuanRangListBean {


    private List<MyZhuanRangItemBean> listBeans;

    public List<MyZhuanRangItemBean> getListBeans() {
        return listBeans;
    }

    public MyZhuanRangListBean(JSONObject jsb) {
        listBeans = new ArrayList<MyZhuanRangItemBean>();
        if (jsb != null) {
            // A missing data, pageResult or rows value throws NullPointerException out of the
            // constructor; only a null jsb yields an empty list.
            JSONArray jsonArray = jsb.optJSONObject("data").optJSONObject("pageResult").optJSONArray("rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                MyZhuanRangItemBean bean = new MyZhuanRangItemBean();
                bean.name = itemJsonObject.optString("name");
                bean.amount = itemJsonObject.optString("amount");
                bean.transferAmount = itemJsonObject.optString("transferAmount");
                bean.rate = itemJsonObject.optString("rate");
                bean.term = itemJsonObject.optString("term");
                bean.transferRate = itemJsonObject.optString("transferRate");
                bean.status = itemJsonObject.optString("status");
                // Codes outside 1000 to 1006, including a missing status, leave statusName null.
                if (bean.status.equals("1000")){
                    bean.statusName = "待审核 ";
                } else if (bean.status.equals("1001")){
                    bean.statusName = "审核中";
                }else if (bean.status.equals("1002")){
                    bean.statusName = "待转让";
                }else if (bean.status.equals("1003")){
                    bean.statusName = "转让处理中";
                }else if (bean.status.equals("1004")){
                    bean.statusName = "已转让";
                }else if (bean.status.equals("1005")){
                    bean.statusName = "驳回";
                    bean.reason = itemJsonObject.optString("reason");
                }else if (bean.status.equals("1006")){
                    bean.statusName = "转让失败";
                }
                bean.id = itemJsonObject.optString("id");
                listBeans.add(bean);
            }
        }
    }

    public class MyZhuanRangItemBean {
        public String name;
        public String amount;
        public String transferAmount;
        public String rate;
        public String term;
        public String transferRate;
        public String status;
        public String statusName;
        public String id;
        /**
         * Defaults to empty, so rows that weren't rejected show no reason.
         */
        public String reason = "";
    }
}
