/*
 * Builds GET query URLs for remote PHP endpoints from method arguments and stored preferences, and
 * returns each reply as one string. Every request goes through readData, then callServer, then
 * address, then callServer2; any failure is logged and comes back as null. The constructor caches
 * uid and language from the default SharedPreferences, and several builders use those cached
 * values while others read the uid again. get_blessing hands a successful reply to parseJSON,
 * which stores the blessing id, its text and the next wait time back into preferences. Requests
 * open an HttpURLConnection, so on Android they must run off the main thread or callServer returns
 * null.
 */
package blessings.duhnnae.com.blessings_bendiciones.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import blessings.duhnnae.com.blessings_bendiciones.MainActivity;
import blessings.duhnnae.com.blessings_bendiciones.UtilMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallPhpServer {

    /**
     * TAG is used when a request fails in callServer and when a reply is logged; tag, with the
     * same value, is used by cryptData.
     */
    public static final String TAG="com.example.blessings";
    public static final String tag="com.example.blessings";

    /**
     * Sent as seccode, servercode or newCode in most requests; insertClick, notifyShared,
     * insertNewUser, connectServer and getAiAnswer send other codes.
     */
    public final static String newCode = "YOUR_SERVER_CODE";

    public HashMap<String, String> charMap = new HashMap<>();
    String text;

    /**
     * Sent as the app parameter by sendSpToServer, notifyShared and insertNewUser; other requests
     * write their app value literally.
     */
    String app = "blessings";
    /**
     * Read once in the constructor and empty when unset, unlike the methods that read "uid" again
     * with the default "uniduser".
     */
    String uid;
    String dataToEncrypt ="";
    String language = "";

    /**
     * Base for insertclick, get_blessing2, notifyshared, insertnewuser and checkonline; address()
     * can replace its scheme and host.
     */
    String serverUrl = "https://apps.example/123supermind/";

    /**
     * Sent as servercode only by getAiAnswer.
     */
    private String ai_code = "YOUR_AI_SERVER_CODE";

    SharedPreferences sp;
    Activity activity;

    /**
     * uid and language are read only here, so later changes to those preferences reach this
     * instance only through methods that read them again.
     */
    public CallPhpServer(Activity activity){
        sp=PreferenceManager.getDefaultSharedPreferences(activity);
        uid=sp.getString("uid","");
        language = sp.getString("language","en");
        this.activity = activity;
    }

    /**
     * Returns null without a request when no uid is stored; otherwise it returns the server reply,
     * or null on failure.
     */
    public String sendSpToServer(){
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(activity);
        Map<String,?> keys = sp.getAll();

        JSONObject jObj = new JSONObject(keys);
        Log.d("com.example.blessings","Sending curr prefs data to server");

        // "uniduser" is the default that marks a missing uid; the preferences are read again here
        // instead of using the cached uid.
        String uuid = sp.getString("uid","uniduser");
        String gUrl = "";
        if (uuid.equals("uniduser")){
            return null;
        }else{
            gUrl =  "https://apps.example/math_server/save_sharedprefs.php?"+"seccode="+newCode+"&uuid="+uuid+"&app="+app+"&app_pkg="+activity.getPackageName();
            // Keys are appended as they are; values pass through replaceChars and are then
            // URL-encoded. Parameter order follows the map's iteration order.
            for (Map.Entry<String,?> entry: keys.entrySet()) {
                gUrl += "&"+entry.getKey();
                gUrl += "="+Uri.encode(replaceChars(entry.getValue().toString()));
            }
        }

        return callServer(gUrl);
    }

    /**
     * Splits recursively so that each Log.d call gets at most 4000 characters; 9000 characters log
     * as 4000, 4000 and 1000.
     */
    public static void largeLog(String tag, String content) {
        if (content.length() > 4000) {
            Log.d(tag, content.substring(0, 4000));
            largeLog(tag, content.substring(4000));
        } else {
            Log.d(tag, content);
        }
    }

    /**
     * Only &, = and ? are replaced: "a=b&c?" becomes "a*eq*b*and*c*int*". Other characters are
     * left to the caller's URL encoding.
     */
    public String replaceChars(String strWC){
        // replaceAll takes a regex, but & and = have no special meaning in one, so they are
        // replaced literally.
        strWC = strWC.replaceAll("&","*and*");
        strWC = strWC.replaceAll("=","*eq*");
        // replace is literal, which avoids treating ? as a regex quantifier.
        while (strWC.contains("?")){
            strWC = strWC.replace("?","*int*");
        }
        return strWC;
    }

    /**
     * Uses restore_id rather than uid; when it is empty, the text "Restore id null" is returned
     * without a request.
     */
    public String retrieveSP(){
        Log.d("com.example.blessings","Retreiving curr prefs data from server");

        String rid = sp.getString("restore_id","");
        String gUrl =  "";
        if (rid.length()>0){
        gUrl =  "https://apps.example/math_server/restore_shared_prefs.php?"+"seccode="+newCode+"&uuid="+rid+"&app="+app+"&app_pkg="+activity.getPackageName();
        }else{
            return "Restore id null";
        }
        return callServer(gUrl);
    }

    /**
     * Opens the link with ACTION_VIEW; if no app handles it, the exception is swallowed and
     * nothing happens.
     */
    public static void open_link(String myLink, Activity activity){
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(myLink));
        try{
            activity.startActivity(it);
        }catch (ActivityNotFoundException anfe){

        }
    }

    /**
     * Returns false when there is no active network, and otherwise whether it is connected or
     * connecting.
     */
    public static boolean isOnline(Activity activity){
        boolean online = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null)
        {
            online = activeNetworkInfo.isConnectedOrConnecting();
        }
        return online;
    }

    /**
     * The token and product id are appended without URL encoding, and the package goes in as
     * app_name; returns the reply or null.
     */
    public String sendPToken(String tk, String pro_id){
        String rst = "";

        String gUrl = "https://apps.example/math_server/notify_purchase2.php?"+"seccode="+newCode+"&p_token="+ tk + "&product_id="+ pro_id + "&app_name=" + activity.getPackageName();

      rst = readData(gUrl);
      return rst;

    }

    /**
     * Same shape as checkValidToken, but at the check_subscription endpoint; the code goes in as
     * servercode.
     */
    public String checkValidSubscription(String tk, String pro_id){
        String rst = "";
        String gUrl = "https://apps.example/inappcheck/check_subscription.php?"+"servercode="+newCode+"&p_token="+ tk + "&product_id="+ pro_id + "&package_name=" + activity.getPackageName();
        rst = readData(gUrl);
        return rst;
    }

    /**
     * Like sendPToken, but the package is sent as package_name to purchase_check2.
     */
    public String checkPToken(String tk, String pro_id){
        String rst = "";
        String gUrl = "https://apps.example/math_server/purchase_check2.php?"+"seccode="+newCode+"&p_token="+ tk + "&product_id="+ pro_id + "&package_name=" + activity.getPackageName();
        rst = readData(gUrl);
        return rst;
    }

    /**
     * Uses the given activity's preferences and package name, but the uid cached by the
     * constructor; each entry is logged before sending.
     */
    public String sendUserPrefs(Activity ac){
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ac);
        Map<String,?> keys = sp.getAll();

        for (Map.Entry<String,?> entry: keys.entrySet()) {
            Log.d("map values",entry.getKey() + ": " + entry.getValue().toString());
        }

        // The whole preference map goes into the URL in its toString form, URL-encoded.
        String gUrl = "https://apps.example/math_server/blessing_save_user.php?"+"servercode="+newCode+"&uid="+ uid +"&prefs="+Uri.encode(String.valueOf(keys))+"&package_name=" + ac.getPackageName();
        String rst = readData(gUrl);
        return rst;
    }

    public String checkValidToken(String tk, String pro_id){
        String rst = "";
        String gUrl = "https://apps.example/inappcheck/check_purchase.php?"+"servercode="+newCode+"&p_token="+ tk + "&product_id="+ pro_id + "&package_name=" + activity.getPackageName();
        rst = readData(gUrl);
        return rst;
    }

    /**
     * The app name and current version are fixed query values; returns the reply or null.
     */
    public String checkAds() {
        String rst = "";
        String gUrl = "https://apps.example/math_server/check_ads.php?"+"seccode="+newCode+"&app=bless"+"&curr_app_version=20";

        rst = readData(gUrl);
        return rst;
    }

    /**
     * Reads uid again, sending "uniduser" when none is stored.
     */
    public String checkUserReward() {
        String rst = "";
        String gUrl = "https://apps.example/math_server/check_bless_reward.php?"+"seccode="+newCode+"&app=bless"+"&uid="+sp.getString("uid","uniduser");

        rst = readData(gUrl);
        return rst;
    }

    public String checkUserPool() {
        String rst = "";
        String u_id = sp.getString("uid","uniduser");
        String pool = sp.getString("curr_pool","");
        // The first 18 characters of a random UUID are its first three hyphen-separated groups,
        // for example "1b4e28ba-2fa1-11d2".
        String rand_id = UUID.randomUUID().toString().substring(0,18);

        // A missing last_pool_trick reads as 0, so the gap from the current time is huge and
        // trick_pool is "yes".
        long timeToPoolTrick = sp.getLong("last_pool_trick", 0);

        // The threshold 1000*60*100 ms is 6,000,000 ms, or 100 minutes; a trick stored 90 minutes
        // ago gives 5,400,000 and "no". Math.abs also turns a stored time in the future into a
        // gap.
        String gUrl = "https://apps.example/math_server/check_bless_pool.php?"+"seccode="+newCode+"&app=bless"+"&uid="+u_id+"&curr_pool="+pool+"&rand_uid="+rand_id+
                "&trick_pool="+(Math.abs(System.currentTimeMillis()-timeToPoolTrick)>(1000*60*100)?"yes":"no") ;

        rst = readData(gUrl);
        return rst;
    }

    public String insertClick(){
        // If encryption fails, cryptData returns null, and string concatenation writes it into the
        // URL as "null".
        String code = cryptData(uid);
        return readData(serverUrl+"insertclick.php"+"?code="+code+"&uid="+uid);
    }

    /**
     * Falls back to the stored curr_blessing when the request fails; otherwise parseJSON stores
     * and returns the new blessing. A missing id reads as 0 and a missing type as "day".
     */
    public String get_blessing(){
        String u_id = sp.getString("uid","uniduser");
        String id_b = String.valueOf(sp.getInt("curr_bless_id",0));
        String type_b = sp.getString("curr_bless_type","day");
        String orig_lang = sp.getString("language_orig","en");
        String rtrn = "";
        // language comes from the constructor, while language_orig is read fresh.
        String gU = serverUrl+"get_blessing2.php?newCode="+newCode+"&uid="+u_id+"&type_bless="+type_b+"&language="+
                language+"&lang_orig="+orig_lang+"&targ_id="+id_b;

        rtrn =  readData(gU);
        if (rtrn==null){
            return sp.getString("curr_blessing","");
        }else{
            return parseJSON(rtrn,activity);
        }

    }

    /**
     * Parameters are added according to type_query, and an unrecognised type sends only the base
     * query. prog_skill is added for every type when set. Preference values are appended without
     * URL encoding, except the chat's texts, which the user types.
     */
    public String getAiAnswer(String lang, String type_query){
        String rtrn="";
        String code = ai_code;
        String queryUrl = "https://apps.example/remote_ai/ask_ai7.php?servercode="+ code +"&app="+"blessings"+"&lang="+lang+"&version_app="+"2"+
                "&type_query="+type_query;

        String prog_skill = sp.getString("prog_skill_selected", "");
        // Checked before the type branches, so prog_skill is added for every type_query.
        if (prog_skill.length() > 0) queryUrl = queryUrl +  "&prog_skill=" + prog_skill;
        if (type_query.equals("program")) {
            queryUrl += "&prog_language=" + sp.getString("prog_language_selected", "");
        }else {
            if (type_query.equals("blessing")) {
                String subj = sp.getString("search_new_selected", "");
                if (subj.length() > 0) queryUrl += "&subject=" +subj;
            } else {
                if (type_query.equals("companion")) {
                    // The resource name is built from the stored index: selected_compa 2 looks up
                    // "companion_info2"; getIdentifier returns 0 when no such string exists.
                    String c_setting = UtilMethods.get_locale_string(activity, activity.getResources().getIdentifier("companion_info" + sp.getInt("selected_compa", 0),
                            "string", activity.getPackageName()));
                    if (c_setting.length() > 0) queryUrl = queryUrl + "&subject=" + c_setting;
                } else {
                    if (type_query.equals("chat")) {
                        String chat_last_resp = sp.getString("last_chat_input", "");
                        String chat_subject = sp.getString("curr_chat_phrase", "");
                        // new_response and subject are sent together, and only when there is a
                        // last chat input.
                        if (chat_last_resp.length() > 0) {
                            queryUrl = queryUrl + "&new_response=" + Uri.encode(chat_last_resp);
                            queryUrl = queryUrl + "&subject=" + Uri.encode(chat_subject);
                        }

                        // Chat sends the same companion string as companion does, but under
                        // master_setting.
                        String chat_type_int = UtilMethods.get_locale_string(activity, activity.getResources().getIdentifier("companion_info" + sp.getInt("selected_compa", 0),
                                "string", activity.getPackageName()));
                        if (chat_type_int.length()>0) queryUrl += "&master_setting=" + chat_type_int;
                    } else {
                        if (type_query.equals("kanji")) {
                            String c_setting = UtilMethods.get_locale_string(activity, activity.getResources().getIdentifier("c_kanji" + sp.getInt("selected_kanji", 0),
                                    "string", activity.getPackageName()));
                            if (c_setting.length() > 0) queryUrl = queryUrl + "&subject=" + c_setting;
                        } else{
                            if (type_query.equals("detail_info")){
                                String s_selected = sp.getString("search_new_selected","");
                                int sid_selected = sp.getInt("search_new_selected_id",0);
                                // subject_id is sent only alongside a non-empty subject.
                                if (s_selected.length() > 0) {
                                    queryUrl += "&subject=" + s_selected;
                                    queryUrl += "&subject_id=" + sid_selected;
                                }
                            }else{
                                if (type_query.equals("detail_info2")) {
                                    String prog_language = sp.getString("prog_language_selected", "");
                                    if (prog_language.length() > 0) queryUrl += "&prog_language=" + prog_language;
                                    String prog_task = sp.getString("search_task_selected", "");
                                    // & would start a new query parameter, so it becomes the word
                                    // "and": "sort & filter" is sent as "sort and filter".
                                    if (prog_task.contains("&")) prog_task = prog_task.replaceAll("&","and");
                                    if (prog_task.length() > 0) queryUrl += "&subject=" + prog_task;
                                }else{
                                    if (type_query.equals("checking")){
                                        String prog_language = sp.getString("prog_language_selected", "");
                                        if (prog_language.length() > 0) queryUrl += "&prog_language=" + prog_language;
                                        String prog_task = sp.getString("search_task_selected", "");
                                        // A + in a query is decoded as a space, so it is sent as
                                        // ":p:"; "a+b & c" becomes "a:p:b and c".
                                        prog_task = prog_task.replaceAll("&","and").replaceAll("\\+",":p:");
                                        String prog_task_resp = sp.getString("task_response_proposed", "");
                                        prog_task_resp = prog_task_resp.replaceAll("&","and").replaceAll("\\+",":p:");
                                        // subject2 is appended before subject.
                                        if (prog_task_resp.length() > 0) queryUrl += "&subject2=" + prog_task_resp;
                                        if (prog_task.length() > 0) queryUrl += "&subject=" + prog_task;
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }

        rtrn =  readData(queryUrl);
        return rtrn;
    }

    /**
     * code is built from the cached uid, while the uid parameter is read again from preferences.
     */
    public String notifyShared(){
        String rtrn="";
        String code = cryptData(uid);
        String u_id = sp.getString("uid","uniduser");
        rtrn =  readData(serverUrl+"notifyshared.php"+"?code="+code+"&uid="+u_id+"&language="+language+"&app="+app);
        return rtrn;
    }

    /**
     * usersaved is set, with a synchronous commit, only when the reply is exactly "ok"; the same
     * message is returned whether or not the request worked.
     */
    public String insertNewUser(){
        String rtrn="";
        String code = cryptData(uid);
        String u_id = sp.getString("uid","uniduser");
        rtrn =  readData(serverUrl+"insertnewuser.php"+"?code="+code+"&uid="+u_id+"&language="+language+"&app="+app);
        if (rtrn!=null){
            if (rtrn.equals("ok")){
                sp.edit().putBoolean("usersaved",true).commit();
            }
        }
        return "User identified.";
    }

    /**
     * Encrypts with MCrypt and hex-encodes the bytes; any exception is logged and gives null.
     */
    public String cryptData(String unenc){
        String rst = null;
        try {
            MCrypt mc = new MCrypt();
            rst = MCrypt.bytesToHex(mc.encrypt(unenc));
        }  catch (Exception e){
            Log.d(tag, "Error crypting data");
        }

        return rst;
    }

    /**
     * Returns the checkonline reply, or null on failure.
     */
    public String connectServer() {
        // Connect to server
        return readData(serverUrl+"checkonline.php"+"?seccode="+123);
    }

    /**
     * URL-encodes the text as UTF-8; if an exception is thrown, the text is returned as it stood
     * before the failing step.
     */
    public String transformText(String txt){
        try {
            txt = URLEncoder.encode(txt, "UTF-8");
            if (txt.contains("\'")) {
                txt = txt.replaceAll("\'", "%coma");
            }
            if (txt.contains("&")) {
                txt = txt.replaceAll("&", "%ndsb");
            }
        } catch (Exception e){
        }

        return txt;
    }

    /**
     * Decodes as UTF-8, then turns the %coma and %ndsb markers back into ' and &; "a+b%21" decodes
     * to "a b!". If decoding throws, the input comes back unchanged.
     */
    public static String transformTextBack(String txt){
        try
        {
            txt = URLDecoder.decode(txt, "UTF-8");
            if (txt.contains("%coma")) {
                txt = txt.replaceAll("%coma", "\'");
            }
            if (txt.contains("%ndsb")) {
                txt = txt.replaceAll("%ndsb", "&");
            }
        }catch(Exception e)
        {
        }

        return txt;
    }

    /**
     * Same as callServer; the request builders call this one.
     */
    public String readData(String url){
        return callServer(url);
    }

    /**
     * Rewrites the address, fetches it, and turns any exception into a logged null.
     */
    public String callServer(String url) {
        String response = null;
        try { response = callServer2(address(url));
        } catch(Exception ex) {
            Log.d(TAG, "ERROR READING HTTPS URL");
        }

        return response;
    }

    /**
     * The setting "blessings.server" (a system property such as http://127.0.0.1:8080/), when it is set, takes the
     * place of the scheme and host of a server or storage address, so the app can be pointed at another server.
     */
    public static String address(String url) {
        String server = System.getProperty("blessings.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
    }

    /**
     * Sends a default GET and reads the whole body; an HTTP error status makes getInputStream
     * throw, so the result is null.
     */
    private String callServer2(String url) {
        String response = null;
        HttpURLConnection urlConnection = null;

            try {
                URL newURL = new URL(url);
                urlConnection = (HttpURLConnection) newURL.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = getStringFromInputStream(in);
                in.close();
                urlConnection.disconnect();
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (urlConnection!=null) {
                    urlConnection.disconnect();
                }

            }

        return response;
    }

    /**
     * Sets POST and JSON headers without writing a body, then reads the reply the same way as
     * callServer2; null on failure.
     */
    private String callServerPost(String url) {
        String response = null;
        HttpURLConnection urlConnection = null;

            URL newURL;
            try {
                newURL = new URL(url);
                urlConnection = (HttpURLConnection) newURL.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept","application/json");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = getStringFromInputStream(in);
                in.close();
                urlConnection.disconnect();
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (urlConnection!=null)
                    urlConnection.disconnect();
            }

        return response;
    }

    /**
     * Writes the JSON object's text as the request body, then reads the reply and logs it; null on
     * failure.
     */
    private String callServerPost(String url, JSONObject allDataObj,String tag) {
        String response = null;
        HttpURLConnection urlConnection = null;

            URL newURL;
            try {
                newURL = new URL(url);
                urlConnection = (HttpURLConnection) newURL.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept","application/json");
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                out.writeBytes(allDataObj.toString());
                out.flush();
                out.close();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = getStringFromInputStream(in);
                in.close();
                Log.d(TAG,"Curr prefs Response from server: "+response);
                urlConnection.disconnect();
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (urlConnection!=null)
                    urlConnection.disconnect();
            }

        return response;
    }

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab"; bytes are decoded with the
     * platform default charset. A read error keeps what was read up to that point.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Expects a JSON array and uses only its first element's "id" and "blessing".
     */
    public static String parseJSON(String json, Activity act){
        String resp = "";
        SharedPreferences sp = UtilMethods.getDefaultSharedPrefecences(act);
        try {

            JSONArray questions = new JSONArray(json);
            try{

                if (questions.length()>0){

                    JSONObject jsonQuestion  = (JSONObject) questions.get(0);
                    String teid = jsonQuestion.getString("id" );
                    // A non-numeric id throws here, which skips every store and returns the stored
                    // blessing.
                    int id_b = Integer.parseInt(teid);
                    // The id is committed before "blessing" is read, so a reply with no blessing
                    // still changes curr_bless_id.
                    sp.edit().putInt("curr_bless_id",id_b).commit();


                    String text = jsonQuestion.getString("blessing");
                    // Decoded with transformTextBack before it is stored and returned.
                    resp = transformTextBack(text);
                    sp.edit().putString("curr_blessing",resp).commit();
                    // nextInt(randomTimeAdd) yields 0 to 99999, so the stored wait is now plus timeToNext
                    // and that roll: 100000 to 199999 in getTimeNow units. A roll of 42000 stores now
                    // plus 142000.
                    long new_time = new Random().nextInt((int) MainActivity.randomTimeAdd) + MainActivity.timeToNext;
                    sp.edit().putLong("timeToWait",UtilMethods.getTimeNow()+new_time).commit();
                    return resp;

                }

            } catch(Exception ex){
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // empty or unreadable response: keep the last stored blessing
        return sp.getString("curr_blessing","");

    }
}
