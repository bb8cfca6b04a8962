/*
 * Holds one asset exchange's detail, read directly from a response's data object. The constructor
 * copies the fields and maps type to a repayment label and status to a label. It sets
 * isCanZhuanRang and reason according to status, and splits path into image URLs. Any exception is
 * swallowed silently, so a null jsb or missing data leaves every field at its default.
 */
package com.welnenia.zqzj.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyZiChanDuiHuanDetailBean {

    public String amount;
    public String name;
    public String transfer_amount;
    public String rate;
    public String term;
    public String type;
    public String huanKuanName;
    public String remark;
    public String status;
    public String statusName;
    /**
     * True only for status 1000.
     */
    public boolean isCanZhuanRang = false;
    public String reason = "";

    public List<String> imgUrls = new ArrayList<String>();

    public MyZiChanDuiHuanDetailBean(JSONObject jsb) {
        try {
            JSONObject dataJsb = jsb.optJSONObject("data");
            amount = dataJsb.optString("amount");
            name = dataJsb.optString("name");
            transfer_amount = dataJsb.optString("transfer_amount");
            rate = dataJsb.optString("rate");
            term = dataJsb.optString("term");
            type = dataJsb.optString("type");
            // Types other than 1 and 2 leave huanKuanName null.
            if (type.equals("1")){
                huanKuanName = "到期还本付息";
            }else if (type.equals("2")){
                huanKuanName = "按天付息，到期还本";
            }

            remark = dataJsb.optString("remark");
            status = dataJsb.optString("status");
            if (status.equals("1000")){
                statusName = "待审核 ";
                isCanZhuanRang = true;
            } else if (status.equals("1001")){
                statusName = "审核中";
            }else if (status.equals("1002")){
                statusName = "待兑换";
            }else if (status.equals("1003")){
                statusName = "兑换处理中";
            }else if (status.equals("1004")){
                statusName = "已兑换";
            }else if (status.equals("1005")){
                statusName = "驳回";
                reason = dataJsb.optString("reason");
            }else if (status.equals("1006")){
                statusName = "兑换失败";
            }

            String path = dataJsb.optString("path");
            // A missing path yields an empty string and no URLs; a path of a.jpg,b.jpg gives two
            // entries in that order.
            if (!path.equals("")){
                String[] paths = path.split(",");
                for (int i = 0;i < paths.length;i++){
                    imgUrls.add(paths[i]);
                }
            }

        }catch (Exception e){

        }
    }
}
