/*
 * Builds the [key, value] rows that DRHttpManager.post turns into the "paras" object and the MD5
 * sign. Row order is part of the contract: md5Sign concatenates rows in array order, so reordering
 * rows changes the sign even when the JSON looks the same. Key spellings differ from builder to
 * builder (mobile or phone, row or rows, cusid or cusId, snake or camel case) and are sent exactly
 * as written.
 */
package com.welnenia.zqzj.component.network;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;

public class RequestParamerBuilder {
    /**
     * A null argument is concatenated into the sign as the text null.
     */
    public static String[][] getSendSms(String phone,String type) {
        // type is passed through as given; the key here is mobile, while the register and login
        // rows use phone.
        return new String[][]{{"mobile", phone}, {"type", type}};
    }
    public static String[][] getPhoneRequestParam(String phone){
        return new String[][]{{"mobile", phone}};
    }
    public static String[][] getRegiestRequestParam(String mobile,String password,String verifyCode){
        return new String[][]{{"phone", mobile}, {"verifyCode", verifyCode},{"password",password}};
    }
    public static String[][] getLoginRequestParam(String username,String password){
        return new String[][]{{"phone", username}, {"password", password}};
    }
    public static String[][] getVerifyCode(String mobile){
        return new String[][]{{"phone", mobile}};
    }
    public static String[][] getTokenRequestParam(String token){
        return new String[][]{{"token", token}};
    }
    /**
     * With hasToke, the token is read from SharedDataManager under "userToken", falling back to an
     * empty string. It sits third, before verifyCode, and is signed at that position.
     */
    public static String[][] getModifyPasswordRequestParam(String mobile,String password,String verifyCode,boolean hasToke){
        String[][] params =null;
        if(hasToke){
            params = new String[][]{{"mobile", mobile}, {"password", password},{"token",SharedDataManager.getIntence().getValue("userToken", "")},{"verifyCode",verifyCode}};
        }else{
            params = new String[][]{{"mobile", mobile}, {"password", password},{"verifyCode",verifyCode}};
        }
        return params;
    }
    /**
     * Sends "row", while the transfer list builders below send "rows".
     */
    public static String[][] getZiChanZhuanQu(String page,String row,String type){
        return new String[][]{{"page", page}, {"row", row},{"type",type}};
    }
    public static  String[][] getZhuanRangZhuanQu(String page,String row){
        return new String[][]{{"page", page}, {"rows", row}};
    }
    public static String[][] getZhuanRangZhuanQuDetail(String id){
        return new String[][]{{"id", id}};
    }
    /**
     * Paging rows come first and the filters follow, which is also the order in which they are
     * signed.
     */
    public static String[][] getZhuanRangZhuanQuParame(String page,String row
            ,String transferAmount,String term,String type){
        return new String[][]{{"page", page}, {"rows", row}
         ,{"transferAmount",transferAmount}, {"term",term},{"type",type}};
    }
    public static String[][] getZiChanZhuanQuDetail(String id){
        return new String[][]{{"id", id}};
    }
    /**
     * The token here travels as an ordinary row inside paras and the sign. This differs from post
     * with hasToken, which puts the token at the top level and signs it last.
     */
    public static String[][] getMyZhuanRangDetail(String id,String token){
        return new String[][]{{"id", id}, {"token", token}};
    }
    public static String[][] getZiChanDuiHuan(String page,String row,String id,String token){
        return new String[][]{{"page", page}, {"row", row}, {"id", id}, {"token", token}};
    }
    public static String[][] getStartDuiHuan(String  id,String casId,String traId,String token){
        return new String[][]{{"id", id}, {"casId", casId}, {"traId", traId}, {"token", token}};
    }
    public static String[][] getShouRangAdd(String  userId,String transferId,String transferAmount,String token){
        // userId is sent under the lowercase key cusid.
        return new String[][]{{"cusid", userId}, {"transferId", transferId}, {"transferAmount", transferAmount}, {"token", token}};
    }
    public static String[][] getMyShouRang(String  page,String row,String token){
        return new String[][]{{"page", page}, {"row", row},{"token", token}};
    }
    public static String[][] getMyZiChanDuiHuan(String  page,String row,String token){
        return new String[][]{{"page", page}, {"row", row},{"token", token}};
    }
    public static String[][] getMyZiChanDuiHuanDetail(String id,String token){
        return new String[][]{{"id", id},{"token", token}};
    }
    public static String[][] getMyZiChanDuiHuanToZhuanRang(String id,String token){
        return new String[][]{{"id", id},{"token", token}};
    }
    /**
     * Also uses lowercase cusid, whereas getZhuanRang uses cusId.
     */
    public static String[][] getMyZhuanRangList(String userId,String page,String row,String token){
        return new String[][]{{"cusid", userId},{"page", page},{"rows", row}, {"token", token}};
    }
    //调用债券的参数
    public static String[][] getZiChanDuiHuanZhaiQuanWrite(String id,String platform,String contract_id,String name
                                   ,String amount,String rate,String term,String type
                                   ,String transfer_rate,String transfer_amount,String remark,String path,String token){
        // Uses snake_case keys such as contract_id and transfer_amount, while getDuiFuDengJi uses
        // contractId.
        return new String[][]{{"id", id}, {"platform", platform}, {"contract_id", contract_id}, {"name", name}, {"amount", amount},
                {"rate", rate},{"term",term},{"type",type},{"transfer_rate",transfer_rate},{"transfer_amount",transfer_amount}
                ,{"remark",remark},{"path",path},{"token",token}};
    }
    public static String[][] getDuiFuDengJi(String platform,String contractId,String name,String amount
                                    ,String rate,String term,String type,String payRate,String remark,String path,String token){
        return new String[][]{{"platform", platform}, {"contractId", contractId}, {"name", name}, {"amount", amount}, {"rate", rate},{"term",term},
                {"type",type},{"payRate",payRate},{"remark",remark},{"path",path},{"token",token}};
    }
    public static String[][] getZhuanRang(String cusId, String contractId,String platform,String name,String amount
    ,String rate,String term,String type,String transferrate,String transferamount,String remark,String verify,String token){
        // Thirteen rows, ending in verify and token.
        return new String[][]{{"cusId", cusId}, {"contractId", contractId}, {"platform", platform}, {"name", name}, {"amount", amount}, {"rate" , rate}, {"term" , term},
                {"type" , type}, {"transferrate" , transferrate}, {"transferamount" , transferamount},{"remark" , remark},{"verify" , verify},{"token",token}};
    }
    public static String[][] getZhuanRangParam(String cusId, String contractId,String platform,String name,String amount
            ,String rate,String term,String type,String transferrate,String transferamount,String remark,String verify,String token,String path){
        // Holds the same rows as getZhuanRang with path inserted before token, so the two produce
        // different signs for the same values.
        return new String[][]{{"cusId", cusId}, {"contractId", contractId}, {"platform", platform}, {"name", name}, {"amount", amount}, {"rate" , rate}, {"term" , term},
                {"type" , type}, {"transferrate" , transferrate}, {"transferamount" , transferamount},{"remark" , remark},{"verify" , verify},{"path" , path},{"token",token}};
    }
    public static String[][] getMyZiLiao(String token){
        return new String[][]{{"token", token}};
    }
    public static String[][] getMyVerify(String token){
        return new String[][]{{"token", token}};
    }
    public static String[][] getEditMyZiLiao(String phone,String cusName,String cardId,String sex,String paths,String token){
        // paths is sent as a single string value.
        return new String[][]{{"phone", phone}, {"cusName", cusName}, {"cardId", cardId}, {"sex", sex}, {"paths", paths}, {"token",token}};
    }
    public static String[][] getUpdateVerson(String appVersion){
        // Only the app version is sent here; it sits under paras, separate from the appVersion
        // that post also puts in options.
        return new String[][]{{"appVersion", appVersion}};
    }

}
