/*
 * Turns an exchange-list response into one flat list of item beans for display. The constructor
 * reads the data object's transferEntities array first, then its cashEntities array, and appends
 * one item per element, so transfer items come before cash items. Both loops fill the same display
 * fields, map the status code to a label, and tag each item's type with the name of the id it
 * carries. Parsing happens once, in the constructor; getListBeans then returns that same list,
 * which callers may read or change.
 */
package com.welnenia.zqzj.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuiHuanBean {

    /**
     * Never null after construction: it is created before any parsing, so a failed parse still
     * leaves a usable list.
     */
    private List<DuiHuanBeanItemBean> listBeans;

    public List<DuiHuanBeanItemBean> getListBeans() {
        return listBeans;
    }

    /**
     * A null argument gives an empty list. Any parse failure is swallowed, and items added before
     * it stay. For example, a missing data object leaves the list empty, while a missing
     * transferEntities or cashEntities array still keeps every item of the other one.
     */
    public DuiHuanBean(JSONObject jsb) {
        listBeans = new ArrayList<DuiHuanBeanItemBean>();
        try {
            if (jsb != null) {
                JSONObject dataJsb = jsb.optJSONObject("data");
                JSONArray transferEntitiesJsonArray = dataJsb.optJSONArray("transferEntities");
                // An element that is not an object gives a null jb, and the next optString throws,
                // which ends parsing and keeps the items added so far.
                for (int i = 0; transferEntitiesJsonArray != null && i < transferEntitiesJsonArray.length(); i++) {
                    JSONObject jb = transferEntitiesJsonArray.optJSONObject(i);
                    DuiHuanBeanItemBean bean = new DuiHuanBeanItemBean();
                    bean.name = jb.optString("name");
                    bean.amount = jb.optString("amount");
                    // The transfer amount goes into duiFuAmount so that transfer and cash items
                    // share one display field; the cash loop fills it from payAmount, and payRate
                    // from transferRate's place.
                    bean.duiFuAmount = jb.optString("transferAmount");
                    bean.rate = jb.optString("rate");
                    bean.term = jb.optString("term");
                    bean.transferRate = jb.optString("transferRate");
                    bean.cusId = jb.optString("cusId");
                    bean.id = jb.optString("id");
                    bean.status = jb.optString("status");
                    bean.traId = jb.optString("traId");
                    // optString gives an empty string for a missing key, so status is never null;
                    // any code outside 1000 to 1006 leaves statusName null.
                    if (bean.status.equals("1000")){
                        bean.statusName = " 待审核 ";
                    } else if (bean.status.equals("1001")){
                        bean.statusName = " 审核中";
                    }else if (bean.status.equals("1002")){
                        bean.statusName = "待转让";
                    }else if (bean.status.equals("1003")){
                        bean.statusName = "转让处理中";
                    }else if (bean.status.equals("1004")){
                        bean.statusName = "已转让";
                    }else if (bean.status.equals("1005")){
                        bean.statusName = "驳回";
                    }else if (bean.status.equals("1006")){
                        bean.statusName = "转让失败";
                    }
                    // The type holds the literal name of the id field this item uses: traId here
                    // and casId for cash items. The other id keeps its empty default.
                    bean.type = "traId";
                    listBeans.add(bean);
                }

                JSONArray cashEntitiesJsonArray = dataJsb.optJSONArray("cashEntities");
                for (int j = 0;j < cashEntitiesJsonArray.length();j ++){
                    JSONObject jb = cashEntitiesJsonArray.optJSONObject(j);
                    DuiHuanBeanItemBean bean = new DuiHuanBeanItemBean();
                    bean.name = jb.optString("name");
                    bean.amount = jb.optString("amount");
                    bean.duiFuAmount = jb.optString("payAmount");
                    bean.rate = jb.optString("rate");
                    bean.term = jb.optString("term");
                    bean.transferRate = jb.optString("payRate");
                    bean.casId = jb.optString("casId");
                    bean.id = jb.optString("id");
                    bean.status = jb.optString("status");
                    bean.type = "casId";
                    if (bean.status.equals("1000")){
                        bean.statusName = " 待审核 ";
                    } else if (bean.status.equals("1001")){
                        bean.statusName = " 审核中";
                    }else if (bean.status.equals("1002")){
                        // Codes 1002, 1003, 1004 and 1006 get redemption-worded labels here,
                        // unlike the transfer-worded labels above; 1000, 1001 and 1005 match.
                        bean.statusName = "待兑付";
                    }else if (bean.status.equals("1003")){
                        bean.statusName = "兑付处理中";
                    }else if (bean.status.equals("1004")){
                        bean.statusName = "已兑付";
                    }else if (bean.status.equals("1005")){
                        bean.statusName = "驳回";
                    }else if (bean.status.equals("1006")){
                        bean.statusName = "兑付失败";
                    }
                    listBeans.add(bean);
                }
            }
        }catch (Exception e){

        }
    }



    /**
     * Inner (non-static) class, so each item is tied to the DuiHuanBean that built it; traId and
     * casId start empty rather than null.
     */
    public class DuiHuanBeanItemBean {
        public String name;
        public String amount;
        public String duiFuAmount;
        public String rate;
        public String term;
        public String transferRate;
        public String cusId;
        public String id;
        public String status;
        public String statusName;
        public String type;
        public String traId = "";
        public String casId = "";
        /**
         * Parsing never touches this field, so it starts false for every item.
         */
        public boolean isCheck = false;
    }

}
