/*
 * Parses an asset-exchange response whose data.rows is an array of arrays into a list of lists.
 * Each inner array becomes one list of child beans, appended to parentList in row order.
 * ZiChanItemBean serves only as the holder of each row's list; its other fields are never set
 * here. Exceptions are caught and printed.
 */
package com.welnenia.zqzj.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyZiChanDuiHuanBean extends DRBaseBean {
    private List<List<ZiChanChildBean>> parentList;

    public List<List<ZiChanChildBean>> getListBeans() {
        return parentList;
    }

    public MyZiChanDuiHuanBean(JSONObject jsb) {
        parentList = new ArrayList<List<ZiChanChildBean>>();
        try {
            // A null jsb, a missing data object or missing rows throws here and leaves parentList
            // empty.
            JSONArray jsonArrayOne = jsb.optJSONObject("data").optJSONArray("rows");
            for (int i = 0; i < jsonArrayOne.length(); i++) {
                ZiChanItemBean ziChanItemBean = new ZiChanItemBean();
                JSONArray jsonArrayItem = jsonArrayOne.optJSONArray(i);
                for (int j = 0; j < jsonArrayItem.length(); j++) {
                    JSONObject jsonObject = jsonArrayItem.optJSONObject(j);
                    ZiChanChildBean childBean = new ZiChanChildBean();
                    //产品名称
                    childBean.zhaiQuanName = jsonObject.optString("project");
                    //状态
                    childBean.status = jsonObject.optString("exchang_status");
                    //原债权价值
                    childBean.oldZhaiQuanValue = jsonObject.optString("exchang_amount");
                    //资产名称
                    childBean.ziChanName = jsonObject.optString("exchang_name");
                    //当前估值
                    childBean.nowGuZhi = jsonObject.optString("now_amount");
                    //驳回理由
                    childBean.boHuiReason = jsonObject.optString("reason");
                    // exchang_id is copied, but this parser does not fill the id field.
                    childBean.exchang_id = jsonObject.optString("exchang_id");
                    ziChanItemBean.childListBeans.add(childBean);
                }
                // A row joins parentList only after all its elements parse, so a failure mid-row
                // drops that whole row; for example, if row 2 fails, rows 0 and 1 stay.
                parentList.add(ziChanItemBean.childListBeans);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class ZiChanItemBean {
        public String ziChanName;
        public String nowGuZhi;
        public ZiChanChildBean ziChanChildBean;
        public List<ZiChanChildBean> childListBeans = new ArrayList<ZiChanChildBean>();

    }

    public class ZiChanChildBean implements Serializable {

        private static final long serialVersionUID = 1L;

        public String zhaiQuanName;
        public String status;
        public String oldZhaiQuanValue;
        public String boHuiReason;
        public String ziChanName;
        public String nowGuZhi;
        public String id;
        public String exchang_id;
    }
}
