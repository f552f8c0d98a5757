/*
 * Queues behavior events, turns each one into a tab-separated key=value request string and hands
 * it to an offline store that writes it and, depending on network type and configured policy,
 * sends the stored data. Producers call enqueue; run polls the shared static queue and calls
 * sendOne, which refreshes network type and policy, calls buildRequest to fill the static
 * requestData, then saves it and may trigger a send. buildRequest picks a layout by behavior type:
 * five recommendation types read fields from the behavior's JSON data, Marketing builds flag
 * fields from mtype and event, and any other type uses config, session and device values.
 * requestData is written by buildRequest and read straight afterwards, and both readers, sendOne
 * and saveCachedBehaviors, are synchronized on the instance. Under the INTERVAL policy a Timer
 * sends stored data at a fixed period, and onAppEnd records an APP_END behavior and flushes every
 * cached behavior into the store.
 */
package unnamed;

import android.content.Context;

import com.belratix.android.MAgent;
import com.belratix.android.handle.BehaviorHandle;
import com.belratix.android.handle.ConfigHandle;
import com.belratix.android.handle.SessionHandle;
import com.belratix.android.tools.AndroidUtils;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread to send behavior data to server and the data from the behavior queue
 */
public class BehaviorSender implements Runnable {
    /**
     * Static, so one queue is shared by every instance and by the static enqueue; the type sets no
     * bound, and enqueue keeps it near 1000 entries.
     */
    private static Queue<SendRequest> behaviorQueue = new ConcurrentLinkedQueue<SendRequest>();
    /**
     * Refreshed at the start of each sendOne from the current network type.
     */
    private static String networkType;
    /**
     * Interval in seconds, kept as text from config; sendOne sets it and scheduleInterval parses
     * it.
     */
    private static String sendInterval;
    /**
     * Output of buildRequest; each caller reads it immediately after the build, before another
     * build can replace it.
     */
    private static String requestData;
    /** substitutes for tab and newline inside values **/
    private static String tabSubstitute="Zrx@>sMpet";
    private static String newlineSubstitute="z;/?Yh,OqU";
    private Context context;
    /**
     * Set by the first call to run on this instance, so any later run call on the same instance
     * returns at once.
     */
    private boolean started;
    /**
     * Static and replaced by each constructor call, so all instances and the timer task use the
     * store made by the latest instance.
     */
    private static OfflineDataStore cache;
    private static String spareValue;
    private ConfigHandle configHandle;
    /**
     * Assigned in onAppEnd before it calls saveCachedBehaviors, which reads it.
     */
    BehaviorHandle behaviorHandle;
    /**
     * Recomputed in each sendOne from the sendNet config, defaulting to WIFI; the timer task reads
     * whatever value was set last.
     */
    String sendNetwork;
    /**
     * Created on the first behavior handled under INTERVAL with a non-zero interval; while it is
     * non-null, later behaviors are only saved.
     */
    Timer timer;
    private String marketTag;//营销行为

    /**
     * The context is kept for device lookups in buildRequest and for network checks in sendOne.
     */
    public BehaviorSender(Context context, ConfigHandle configHandle) {
        this.context = context;
        this.configHandle = configHandle;
        cache = new OfflineDataStore(context, configHandle);
    }

    /** Removes and returns the head of the queue, returns null if empty */
    public static SendRequest pollBehavior() {
        // Does not block: an empty queue gives null right away, which run treats as nothing to
        // send.
        return behaviorQueue.poll();
    }

    /**
     * Replaces tabs and newlines with their substitutes; null becomes an empty string.
     * */
    private String escapeValue(String string){
        // Fields are separated by tabs, so a raw tab or newline inside a value would break the
        // layout. replaceAll reads its first argument as a regex, in which a tab or newline
        // character matches itself; for example "a<tab>b" becomes "a" followed by tabSubstitute
        // and then "b". Other control characters are left as they are.
        if(string==null)return "";
        string=string.replaceAll("\t", tabSubstitute);
        string=string.replaceAll("\n", newlineSubstitute);
        return string;
    }
    /**
     * Build behavior information into a request string.
     */

    private void buildRequest(SendRequest beh, String state) {
        // With a null behavior nothing is built and requestData keeps the string from the previous
        // call.
        if (beh == null)
            return;
        // Every key in this branch is optional: a missing key leaves its field as an empty string.
        // If the data is not valid JSON the exception is caught and all fields stay empty, but a
        // request is still built.
        if(beh.getType()!=null&&"Recomm_cli".equals(beh.getType())){
            String behData = beh.getData();
            //get data from js and put them into requestData
            String uri = "";
            String reqinfo = "";
            String tm = "";
            String cl = "";
            String token = "";
            String itemid = "";
            String tt = "";
            String adspot = "";
            String mid = "";
            String os = "";
            String dev = "";
            String set = "";
            String s = "";
            String q = "";
            JSONObject json = new JSONObject();
            String sdkv = "";
            try {
                json = new JSONObject(behData);
                DebugLog.logMessage("from js data is =="+behData);

                if (json.has("uri")) {
                    uri = json.getString("uri");
                }
                if (json.has("reqinfo")) {
                    reqinfo = json.getString("reqinfo");
                }
                if (json.has("tm")) {
                    tm = json.getString("tm");
                }
                if (json.has("cl")) {
                    cl = json.getString("cl");
                }
                if (json.has("token")) {
                    token = json.getString("token");
                }
                if (json.has("itemid")) {
                    itemid = json.getString("itemid");
                    DebugLog.logMessage("-------itemid="+itemid);
                }
                if (json.has("tt")) {
                    tt = json.getString("tt");
                }
                if (json.has("adspot")) {
                    adspot = json.getString("adspot");
                }
                if (json.has("mid")) {
                    mid = json.getString("mid");
                }
                if (json.has("os")) {
                    os = json.getString("os");
                }
                if (json.has("dev")) {
                    dev = json.getString("dev");
                }
                if (json.has("set")) {
                    set = json.getString("set");
                }
                if (json.has("s")) {
                    s = json.getString("s");
                }
                if (json.has("q")) {
                    q = json.getString("q");
                }
                if (json.has("sdkv")) {
                    sdkv= json.getString("sdkv");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only values passed through escapeValue have tabs and newlines replaced; cl, tm, uri,
            // tt, adspot, token, reqinfo, os, dev, set, s, q and mid go in exactly as read.
            String at = escapeValue(configHandle.getConfig("MANA_APPKEY")) + "\t";
            String ma = escapeValue(MAgent.getUuid()) + "\t";
            String uidt = escapeValue(MAgent.getUidType()) + "\t";
            String u = escapeValue(MAgent.getUid()) + "\t";
            // Start time and event are joined by string concatenation, so a null event appears as
            // the text null.
            String st = beh.getStartTime() + "\t";
            String clp = cl + "\t";
            String n = beh.getEvent() + "\t";
            String versionCode=MAgent.versionCode+"\t";
            String tmp = tm + "\t";
            String urip = uri + "\t";
            String ttp = tt + "\t";
            String srp = escapeValue(AndroidUtils.getScreenSize(context)) + "\t";
            String v = escapeValue(sdkv) + "\t";
            String itemidp = escapeValue(itemid) + "\t";
            String itemp = escapeValue(itemid) + "\t";
            String adspotp = adspot + "\t";
            String tokenp = token + "\t";
            String reqinfop = reqinfo + "\t";
            // The device id is sent with a leading "i"; an empty id gives the field value "i".
            String rawidp = "i" + escapeValue(AndroidUtils.getDeviceId(context)) + "\t";
            String osp = os + "\t";
            String devp = dev + "\t";
            String setp = set + "\t";
            String sp = s + "\t";
            String qp = q + "\t";
            // Key order is fixed. rf, th, tid and rd always carry an empty value, pe is always
            // utf-8, the item id is sent under both itemid and item, and mid comes last with no
            // trailing tab, e.g. "at=K<tab>ma=U<tab>...<tab>mid=M".
            requestData ="at="+at+"ma="+ma+"uidt="+uidt+"u="+u+"st="+st+"cl="+clp+
                    "do="+n+"n="+versionCode+"tm="+tmp+"rf="+	"\t"+ "uri="+urip+
                    "tt="+ttp+"sr="+srp+"th="+	"\t"+ "tid="+	"\t"+"v="+
                    v+"itemid="+itemidp+"item="+itemp+"pe="+"utf-8"+"\t"+"rd="+	"\t"+"adspot="+adspotp+"token="+tokenp+
                    "reqinfo="+reqinfop+"sdk_type="+"android"+"\t"+"rawid="+rawidp+
                    "os="+osp+"dev="+devp+"set="+setp+"s="+sp+"q="+qp+"mid="+
                    mid;

            DebugLog.logMessage("BehSendThread--behData " + " and  type is "+" Recomm_cli --["+requestData+"]");
        }
        else if(beh.getType()!=null&&"Recomm_share".equals(beh.getType())){
            // Unlike Recomm_cli, these keys are read with getString, which throws at the first
            // missing key, so that key and every key after it stay empty. For example, if "set" is
            // absent, spot and mid are filled while set through sdkv remain "".
            String behData = beh.getData();
            //get data from js and put them into requestData
            String spot = "";
            String mid = "";
            String set = "";
            String item = "";
            String sapp= "";
            String stype= "";
            String status= "";
            String s= "";
            String q= "";
            String sdkv= "";
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(behData);
                DebugLog.logMessage("from js data is =="+behData);
                // Read order matters here, because a failure on one key skips every later read.
                spot=json.getString("spot");
                mid=json.getString("mid");
                set=json.getString("set");
                item=json.getString("item");
                sapp=json.getString("sapp");
                stype=json.getString("stype");
                status=json.getString("status");
                s=json.getString("s");
                q=json.getString("q");
                sdkv=json.getString("sdkv");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String at = escapeValue(configHandle.getConfig("MANA_APPKEY")) + "\t";
            String se = escapeValue(MAgent.getUuid()) + "\t";
            spot=spot+"\t";
            set=set+"\t";
            // The item goes out twice under the same key, first as read and then escaped.
            String itemRaw=item+"\t";
            String itemEscaped=escapeValue(item)+"\t";
            String n = beh.getEvent() + "\t";
            sapp = sapp + "\t";
            stype = stype + "\t";
            status = status+ "\t";
            s = s + "\t";
            q = q + "\t";
            mid = mid + "\t";
            // sdkv closes the string with no trailing tab and is not escaped.
            requestData ="appkey="+at+"uuid="+se+"spot="+spot+"set="+set+
                "item="+itemRaw+"item="+itemEscaped+"event="+n+
                "sapp="+sapp+"stype="+stype+"status="+status+"s="+s+"q="+q+"mid="+mid+"sdkv="+sdkv;

            DebugLog.logMessage("BehSendThread--behData " + " and  type is "+" Recomm_share --["+requestData+"]");

        }
        else if(beh.getType()!=null&&"Recomm_push".equals(beh.getType())){
            // All three keys are required; a missing item leaves stype and sdkv empty as well,
            // since the read stops at the first failure.
            String behData = beh.getData();
            //get data from js and put them into requestData
            String item = "";
            String stype = "";
            JSONObject json = new JSONObject();
            String sdkv = "";
            try {
                json = new JSONObject(behData);
                DebugLog.logMessage("from js data is =="+behData);

                item=json.getString("item");
                stype=json.getString("stype");
                sdkv=json.getString("sdkv");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // In this layout only the app key, uuid, item and device id are escaped; event, stype
            // and sdkv are used as they are.
            String at = escapeValue(configHandle.getConfig("MANA_APPKEY")) + "\t";
            String se = escapeValue(MAgent.getUuid()) + "\t";
            item=escapeValue(item)+"\t";
            String n = beh.getEvent() + "\t";
            stype = stype + "\t";
            String rawid = "i" + escapeValue(AndroidUtils.getDeviceId(context)) + "\t";
            requestData ="appkey="+at+"uuid="+se+
                    "item="+item+"event="+n+
                    "stype="+stype+"rawid="+rawid+"sdkv="+sdkv;

            DebugLog.logMessage("BehSendThread--behData " + " and  type is "+" Recomm_push --["+requestData+"]");

        }
        else if(beh.getType()!=null&&"Recomm_comment".equals(beh.getType())){
            // Ten required keys are read in order, so a missing replyId, for example, also leaves
            // commentId, commentText, stype, status, sdkv and mid empty.
            String behData = beh.getData();
            //get data from js and put them into requestData
            String spot = "";
            String set = "";
            String item = "";
            String replyId= "";
            String commentId= "";
            String commentText= "";
            String stype= "";
            String status= "";
            String sdkv= "";
            String mid= "";
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(behData);
                DebugLog.logMessage("from js data is =="+behData);
                spot=json.getString("spot");
                set=json.getString("set");
                item=json.getString("item");
                replyId=json.getString("replyId");
                commentId=json.getString("commentId");
                commentText=json.getString("commentText");
                stype=json.getString("stype");
                status=json.getString("status");
                sdkv=json.getString("sdkv");
                mid=json.getString("mid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every JSON value here except stype and sdkv is escaped, which matters most for
            // commentText, since free text may contain tabs or newlines.
            String at = escapeValue(configHandle.getConfig("MANA_APPKEY")) + "\t";
            String se = escapeValue(MAgent.getUuid()) + "\t";
            spot=escapeValue(spot)+"\t";
            set=escapeValue(set)+"\t";
            item=escapeValue(item)+"\t";
            replyId=escapeValue(replyId)+"\t";
            commentId=escapeValue(commentId)+"\t";
            commentText=escapeValue(commentText)+"\t";
            status=escapeValue(status)+ "\t";
            String n = beh.getEvent() + "\t";
            stype = stype + "\t";
            String rawid = "i" + escapeValue(AndroidUtils.getDeviceId(context)) + "\t";
            mid=escapeValue(mid)+"\t";

            requestData ="appkey="+at+"uuid="+se+"spot="+spot+"set="+set+
                    "item="+item+"replyId="+replyId+"commentId="+commentId+"commentText="+commentText+
                    "status="+status+"event="+n+"stype="+stype+"rawid="+rawid+"mid="+mid+"sdkv="+sdkv;

            DebugLog.logMessage("BehSendThread--behData " + " and  type is "+" Recomm_comment --["+requestData+"]");

        }
        else if(beh.getType()!=null&&"Recomm_like".equals(beh.getType())){
            // svalue is read last, so a missing key anywhere before it also leaves svalue empty,
            // even when svalue is present.
            String behData = beh.getData();
            //get data from js and put them into requestData
            String spot = "";
            String set = "";
            String svalue = "";
            String item= "";
            String commentId= "";
            String commentText= "";
            String stype= "";
            String status= "";
            String sdkv= "";
            String mid= "";
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(behData);
                DebugLog.logMessage("from js data is =="+behData);
                spot=json.getString("spot");
                set=json.getString("set");
                item=json.getString("item");
                commentId=json.getString("commentId");
                commentText=json.getString("commentText");
                stype=json.getString("stype");
                status=json.getString("status");
                sdkv=json.getString("sdkv");
                mid=json.getString("mid");
                svalue=json.getString("svalue");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uses the same field set as the comment layout, with svalue in place of replyId.
            String at = escapeValue(configHandle.getConfig("MANA_APPKEY")) + "\t";
            String se = escapeValue(MAgent.getUuid()) + "\t";
            spot=escapeValue(spot)+"\t";
            set=escapeValue(set)+"\t";
            item=escapeValue(item)+"\t";
            svalue=escapeValue(svalue)+"\t";
            commentId=escapeValue(commentId)+"\t";
            commentText=escapeValue(commentText)+"\t";
            status=escapeValue(status)+ "\t";
            String n = beh.getEvent() + "\t";
            stype = stype + "\t";
            String rawid = "i" + escapeValue(AndroidUtils.getDeviceId(context)) + "\t";
            mid=escapeValue(mid)+"\t";
            requestData ="appkey="+at+"uuid="+se+"spot="+spot+"set="+set+
                    "item="+item+"svalue="+svalue+"commentId="+commentId+"commentText="+commentText+
                    "status="+status+"event="+n+"stype="+stype+"rawid="+rawid+"mid="+mid+"sdkv="+sdkv;
            DebugLog.logMessage("BehSendThread--behData " + " and  type is "+" Recomm_like --["+requestData+"]");
        }
        else if (beh.getType()!=null&&beh.getType().equals("Marketing")){
            //营销
            Date date = new Date();
            // Formats the current time in the device's default time zone; a new formatter is made
            // on each call because SimpleDateFormat instances keep mutable state.
            DateFormat dateFormat= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            String time=dateFormat.format( date );
            DebugLog.logMessage("当前时间："+time);
            StringBuilder sb = new StringBuilder();
            sb.append("uuid=").append(escapeValue(MAgent.getUuid()) + "\t");
            sb.append("currTime=").append(escapeValue(time) + "\t");
            String mtype = "";
            String marketId = "";
            JSONObject json = new JSONObject();
            try {
                // A parse failure leaves mtype as "", which sends the behavior down the non-market
                // branch below.
                json = new JSONObject(beh.getData());
                mtype=json.getString("mtype");
                marketId=json.getString("marketId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mtype "market" with event "arrive" gives is_market_info=market and
            // market_arrive=arrive, while any other market event gives click=click. Any other
            // mtype goes through the message branch: event "marrive" gives is_mess_info=mess and
            // mess_arrive=marrive, and any other event gives is_mess_info=none and
            // return_visit=mvisit. Each remaining flag carries marketTag, and escapeValue turns a
            // null marketTag into an empty value.
            if ("market".equals(mtype)){
                if ("arrive".equals(beh.getEvent())){
                    sb.append("is_market_info=").append(escapeValue("market") + "\t");
                    sb.append("market_arrive=").append(escapeValue(beh.getEvent()) + "\t");
                    sb.append("click=").append(escapeValue(marketTag) + "\t");
                }else {
                    sb.append("is_market_info=").append(escapeValue(marketTag) + "\t");
                    sb.append("market_arrive=").append(escapeValue(marketTag) + "\t");
                    sb.append("click=").append(escapeValue("click") + "\t");
                }
                sb.append("is_mess_info=").append(escapeValue(marketTag) + "\t");
                sb.append("mess_arrive=").append(escapeValue(marketTag) + "\t");
                sb.append("return_visit=").append(escapeValue(marketTag) + "\t");
            }else {
                sb.append("is_market_info=").append(escapeValue(marketTag) + "\t");
                sb.append("market_arrive=").append(escapeValue(marketTag) + "\t");
                sb.append("click=").append(escapeValue(marketTag) + "\t");
                if ("marrive".equals(beh.getEvent())){
                    sb.append("is_mess_info=").append(escapeValue("mess") + "\t");
                    sb.append("mess_arrive=").append(escapeValue(beh.getEvent()) + "\t");
                    sb.append("return_visit=").append(escapeValue(marketTag) + "\t");
                }else {
                    sb.append("is_mess_info=").append(escapeValue("none") + "\t");
                    sb.append("mess_arrive=").append(escapeValue(marketTag) + "\t");
                    sb.append("return_visit=").append(escapeValue("mvisit") + "\t");
                }
            }
            // marketId is the last field and has no trailing tab.
            sb.append("marketId=").append(escapeValue(marketId));
            requestData = sb.toString();
            DebugLog.logMessage("collectDataMarketing--behData--["+requestData+"]");
        }
        else {
            // The default layout covers page and app events; it uses config values, the session
            // and device details rather than JSON data.
            String at = configHandle.getConfig("MANA_APPKEY");
            String cl = configHandle.getConfig("MANA_CHANNEL");
            String av = configHandle.getConfig("MANA_APPV");
            // App versions longer than 20 characters are cut, so a 25-character version string is
            // sent as its first 20 characters; null or empty values are left as they are.
            if (!AndroidUtils.isEmpty(av) && av.length() > 20) {
                av = av.substring(0, 20);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("at=").append(escapeValue(at) + "\t");
            sb.append("channel=").append(escapeValue(cl) + "\t");
            sb.append("appv=").append(escapeValue(av) + "\t");
            sb.append("uuid=").append(escapeValue(MAgent.getUuid()) + "\t");
            sb.append("uidtype=").append(escapeValue(MAgent.getUidType()) + "\t");
            sb.append("uid=").append(escapeValue(MAgent.getUid()) + "\t");
            sb.append("event=").append(escapeValue(beh.getEvent()) + "\t");

            sb.append("extra=");
            try {
                // URL-encoding already turns a tab into %09 and a newline into %0A, so escapeValue
                // finds nothing to replace afterwards. A null extra makes encode throw; the catch
                // logs it and writes only the separator, leaving an empty value.
                sb.append(escapeValue(URLEncoder.encode(beh.getExtra(), "UTF-8")) + "\t");
            } catch (Exception e) {
                DebugLog.logException(e);
                sb.append("\t");
            }
            sb.append("page=").append(escapeValue(beh.getPage()) + "\t");
            // The session id is appended without escaping.
            sb.append("sess=").append(SessionHandle.getSessionId(context, configHandle) + "\t");
            sb.append("st=").append(beh.getStartTime() + "\t");
            // An end time of 0 means the behavior has no recorded end, so the current time is sent
            // instead; for example, a start of 1000 with end 0 sends st=1000 and et set to the
            // current time in milliseconds.
            sb.append("et=").append(beh.getEndTime() == 0 ? (System.currentTimeMillis() + "\t") : beh.getEndTime() + "\t");
            sb.append("os=").append("Android\t");
            sb.append("osv=");
            try {
                // Each failing encode is caught on its own, so one bad value empties only its
                // field and the rest of the request is still built.
                sb.append(escapeValue(URLEncoder.encode(AndroidUtils.getOsVersion(), "UTF-8")) + "\t");
            } catch (Exception e) {
                DebugLog.logException(e);
                sb.append("\t");
            }
            sb.append("dev=");
            try {
                sb.append(escapeValue(URLEncoder.encode(AndroidUtils.getDeviceModel(), "UTF-8")) + "\t");
            } catch (Exception e) {
                DebugLog.logException(e);
                sb.append("\t");
            }
            sb.append("screen=").append(escapeValue(AndroidUtils.getScreenSize(context)) + "\t");
            sb.append("station=").append(escapeValue(AndroidUtils.getStation(context)) + "\t");
            sb.append("gps=").append(escapeValue(AndroidUtils.getGps(context)) + "\t");
            sb.append("net=").append(escapeValue(AndroidUtils.getNetworkType(context)) + "\t");
            sb.append("sdkv=").append(escapeValue(MAgent.getSdkVersion(context)) + "\t");
            sb.append("uri=").append(escapeValue(beh.getUri()) + "\t");
            sb.append("itemid=").append(escapeValue(beh.getItemId()) + "\t");
            sb.append("title=").append(escapeValue(beh.getTitle()) + "\t");
            // imi is the final field and has no trailing tab.
            sb.append("imi=").append(escapeValue("i" + AndroidUtils.getDeviceId(context)));

            requestData = sb.toString();
            DebugLog.logMessage("BehSendThread--behData " + " and  type is "+" null"+" --["+requestData+"]");
        }
    }

    /** Adds a behavior to the queue, returns whether success */
    public static boolean enqueue(SendRequest beh) {
        // Any Throwable, including one from adding a null behavior to the concurrent queue, is
        // caught and reported as false.
        try {
            // When more than 1000 entries are waiting, the oldest is removed to make room for
            // the given behavior. size() walks the whole ConcurrentLinkedQueue.
            if (behaviorQueue.size() > 1000) {
                // With a single caller the queue settles at 1001 entries: at 1001 one is removed,
                // then the new one is added.
                pollBehavior();
                DebugLog.logMessage("get rid of element from queue....");
            }
            behaviorQueue.add(beh);
            return true;
        } catch (Throwable e) {
            DebugLog.logMessage(e.toString());
            return false;
        }
    }

    /**
     * Builds the request for one behavior, saves it to the offline store and,
     * depending on network and send policy, triggers sending of cached data.
     * Returns whether success.
     */
    private synchronized boolean sendOne(SendRequest beh, String state) {
        // A null behavior is rejected before any config or network lookup.
        if (beh == null) {
            DebugLog.logMessage("BehSendThread: beh is null");
            return false;
        }

        try {

            // Read fresh on every call; besides real types, the text "null" and "CHECKING" are
            // treated below as no usable network. A null result makes the WIFI comparison below
            // throw, and the outer catch then returns false.
            networkType = AndroidUtils.getNetworkType(context);
            String policy = configHandle.getConfig("sendPolicy");
            DebugLog.logMessage(policy + " ------------------------------------------");
            String sendNet = configHandle.getConfig("sendNet");
            // A missing policy defaults to BATCH, and sendNet given as the text "null" counts as
            // absent, leaving sendNetwork at WIFI.
            if (policy == null)
                policy = "BATCH";
            sendNetwork = "WIFI";
            if (sendNet != null && !sendNet.equalsIgnoreCase("null")) {
                sendNetwork = sendNet;
            }
            // Must run before any saveOffline call below, because each save reads requestData set
            // here.
            buildRequest(beh, state);
            // On Wi-Fi the request is saved first, whatever the policy, and then all stored data
            // is sent if the store reports sending is allowed, so the new request is part of the
            // stored data when the send starts.
            if (networkType.equalsIgnoreCase("WIFI")) {
                // 立即发送,写入文件
                cache.saveOffline(requestData, beh);
                DebugLog.logMessage("BehSendThread: send all data immediately if WIFI is available");
                if (OfflineDataStore.isSending()) {
                    cache.sendOfflineData("ALL", true,beh);
                }
                return true;}
            else {
                DebugLog.logMessage("BehSendThread manual:+++++++++++++++++++++" + policy);
                // 分批
                if ((policy.equalsIgnoreCase("BATCH"))) {
                    try {
                        if (networkType != null && !networkType.equalsIgnoreCase("null") && !networkType.equals("CHECKING")) {

                            // With sendNet ALL, the send is triggered before this request is
                            // saved, the reverse of the Wi-Fi order above.
                            if (sendNetwork.equalsIgnoreCase("ALL")) {
                                DebugLog.logMessage("BehSendThread send mode:ALL-BATCHING");
                                if (OfflineDataStore.isSending()) {
                                    cache.sendOfflineData("ALL", true,beh);
                                }
                                cache.saveOffline(requestData,beh);

                            } else if (networkType.equalsIgnoreCase("WIFI") && sendNetwork.equalsIgnoreCase("WIFI")) {
                                DebugLog.logMessage("BehSendThread send mode:WIFI-BATCHING");
                                if (OfflineDataStore.isSending()) {
                                    cache.sendOfflineData("WIFI", true,beh);
                                }
                                cache.saveOffline(requestData,beh);
                            } else {
                                // 写文件
                                DebugLog.logMessage("BehSendThread send mode:" + sendNetwork + ", write file");
                                cache.saveOffline(requestData,beh);
                            }
                        } else {
                            DebugLog.logMessage("BehSendThread getNetinfo is null, save beh to file");
                            // With no usable network the store's static enabled flag is cleared
                            // before the request is saved.
                            if (OfflineDataStore.enabled) {
                                OfflineDataStore.enabled = false;
                            }
                            cache.saveOffline(requestData,beh);

                        }
                    } catch (Throwable e) {
                        DebugLog.logErrorWithMessage("BehSendThread.sendOneBeh", e);
                        return false;
                    }
                    return true;

                }else if ((policy.equalsIgnoreCase("INTERVAL"))) {

                    DebugLog.logMessage("BehSendThread send mode:INTERVAL");
                    // Interval in seconds; when config has none, 86400 is used, which is 24 × 3600
                    // seconds, one day.
                    sendInterval = configHandle.getConfig("sendInterval");
                    if (sendInterval == null) {
                        sendInterval = "86400";
                        sendInterval = sendInterval.trim();
                    }
                    // An interval of "0" means no batching: save, then send at once over
                    // sendNetwork if the store allows it.
                    if (sendInterval =="0" || sendInterval.equals("0")) {
                        cache.saveOffline(requestData,beh);
                        if (OfflineDataStore.isSending()) {
                            cache.sendOfflineData(sendNetwork, true,beh);
                        }
                        return true;

                    }else {
                        DebugLog.logMessage(sendInterval+" " + "***********************************");
                        // The first behavior under INTERVAL is saved and then creates and starts
                        // the timer. Later behaviors are saved and wait for the next tick.
                        if (timer == null) {
                            cache.saveOffline(requestData,beh);
                            timer = new Timer();
                            // Must follow both the timer creation and the assignment of
                            // sendInterval, since scheduleInterval uses both.
                            scheduleInterval();
                            return true;
                        }
                        cache.saveOffline(requestData,beh);
                        return true;}
                }
                else{
                    // Any policy other than BATCH or INTERVAL only stores the request off Wi-Fi.
                    cache.saveOffline(requestData,beh);
                    return true;
                }

            }
        } catch (Throwable e) {
            DebugLog.logErrorWithMessage("BehSendThread.sendOneBeh", e);
            return false;
        }
    }

    /**
     * Runs the task first with no delay, then every sendInterval seconds; 86400 gives a period of
     * 86,400,000 ms. A non-numeric interval makes parseInt throw into sendOne's catch. The product
     * is int arithmetic, so values above 2147483 seconds wrap, and Timer.schedule throws if the
     * wrapped period is not positive.
     */
    private void scheduleInterval() {

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
               if (OfflineDataStore.isSending()) {

                    // The task has no current behavior and passes null, sending only what is
                    // already stored.
                    cache.sendOfflineData(sendNetwork, true,null);

                }

            }
        }, 0, Integer.parseInt(sendInterval) * 1000);
    }
    /**
     * Records an APP_END behavior in the handle, closes that event, and then writes every behavior
     * the handle still holds to the offline store; the handle must be assigned first because
     * saveCachedBehaviors reads the field.
     */
    public void onAppEnd(Context context) {


        SendRequest beh = new SendRequest(context,"APP_END");
        behaviorHandle = BehaviorHandle.getInstance(context);
        behaviorHandle.saveBehavior(beh);
        behaviorHandle.finishEvent(context,"APP_END");
        saveCachedBehaviors();
    }
    public synchronized void saveCachedBehaviors() {
        // A null or empty map writes nothing. Each behavior is built with state "1", saved with no
        // behavior attached, and then removed from the handle by its event name, so behaviors that
        // share an event name share one removal key.
        Map<String, SendRequest> behaviorMap = behaviorHandle.getBehaviors();
        if (behaviorMap != null && behaviorMap.size() > 0) {
            Collection<SendRequest> behaviorList = behaviorMap.values();
            for (SendRequest beh : behaviorList) {
                buildRequest(beh, "1");
                DebugLog.logMessage("save one =================================");
                cache.saveOffline(requestData,null);
                behaviorHandle.removeBehavior(beh.getEvent());
            }
        }
    }

    /** Tries to send request one by one in the queue constantly */
    @Override
    public void run() {
        // Loops for the life of the thread: an empty queue leads to a 1-second sleep, and a sent
        // behavior leads to a 50 ms sleep, so at most about 20 behaviors per second are handled,
        // fewer as sendOne takes longer. The result of sendOne is ignored, so a failed behavior is
        // not queued again.
        try {
            // When creating a new behavior sender instance, do not run
            // additional threads.
            if (started) {
                return;
            } else {
                started = true;
            }
            while (true) {
                SendRequest beh = pollBehavior();
                try {
                    long sleepTime;
                    if (beh == null) {
                        sleepTime = 1000L;
                    } else {
                        sendOne(beh, "0");
                        System.gc();
                        sleepTime = 50L;
                    }
                    // sleeps to avoid occupying too much CPU resource
                    try {
                        // An interrupt during the sleep is swallowed and the loop goes on, so
                        // interrupting this thread does not stop it.
                        Thread.sleep(sleepTime);
                    } catch (Throwable e) {

                    }
                } catch (Throwable e) {
                    // A failure while handling one behavior is logged and the loop moves on to the
                    // next poll.
                    DebugLog.logErrorWithMessage("BehSendThread.run 出现异常", e);
                }
            }
        } catch (Throwable e) {
            DebugLog.logErrorWithMessage("BehSendThread.run 出现异常", e);
        }
    }




}
