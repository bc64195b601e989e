/*
 * Builds request bodies as JSON text shaped {"Header": {...}, "CommandData": {...}}. getHeader
 * supplies AgentId and AccessCode from the fields plus an empty session_id. Each request method
 * adds its own CommandData fields and returns the serialized string, or null if building fails.
 */
package com.ellarex.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMaker {
    String agentId = "YOUR_AGENT_ID";
    String accessCode = "YOUR_ACCESS_CODE";

    /**
     * Returns null instead of throwing when a put fails; with org.json, putting that null under
     * Header removes the key, so the request then has no Header.
     */
    public JSONObject getHeader(){
        JSONObject result=null;
        try {
            result=new JSONObject();
            result.put("AgentId",agentId);
            result.put("AccessCode",accessCode);
            result.put("session_id","");
        }catch (JSONException e){
            e.printStackTrace();
            result=null;
        }

        return result;
    }

    public String tokenRequest(String cellPhone,String amount){
        JSONObject result=null;
        try {
            result=new JSONObject();
            JSONObject header=getHeader();
            JSONObject commandData=new JSONObject();
            // Every command value is sent as a string, including amount and the fixed
            // destinationType "0".
            commandData.put("cellphone",cellPhone);
            commandData.put("amount",amount);
            commandData.put("projectName","ikish");
            commandData.put("destinationType","0");
            result.put("Header",header);
            result.put("CommandData",commandData);
            return result.toString();
        }catch (final JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each value is stored under the key matching its parameter name, so the argument order
     * matters only at the call site, not in the JSON.
     */
    public String registerPaymentRequest(String payInfoEncripted,String payDataEncripted,String orderId,String mobileDate){
        JSONObject result=null;
        try {
            result=new JSONObject();
            JSONObject header=getHeader();
            JSONObject commandData=new JSONObject();
            commandData.put("payDataEncripted",payDataEncripted);
            commandData.put("payInfoEncripted",payInfoEncripted);
            commandData.put("orderId",orderId);
            commandData.put("mobileDate",mobileDate);
            result.put("Header",header);
            result.put("CommandData",commandData);

            return result.toString();
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }
}
