/*
 * Holds the one process-wide environment that builds and owns the data-platform objects: the meta
 * info, the meta hive, the lifecycle helper, the DC agent and an optional HTTP DNS. Callers must
 * call create before getInstance, or getInstance logs an error and returns null. init builds the
 * meta info and the hive before the DC agent, which is handed this environment, so both already
 * exist when the agent is constructed. changeGameUserId passes user data into the hive, saves the
 * level per user id, and renews the session id when the user id changes.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.helper.ApplicationLifeCycle;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.gsp.android.httpdns.IHttpDns;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.util.Collections;

public class BasicEnvironment {
    
    protected static final String TAG = "Environment";

    protected static BasicEnvironment instance;
    private static boolean isInit = false;
    /**
     * Last user id seen by changeGameUserId. It starts empty, so the first call always renews the
     * session.
     */
    private static String gameUId = "";
    
    private Application application;
    private GspMetaInfo metaInfo;
    private GspMetaHive metaHive;
    private GspDcAgent dcAgent;
    private ApplicationLifeCycle applicationLifeCycle;
    protected IHttpDns httpDns;
    private String dcPlatform;
    
    protected BasicEnvironment() {
    }    
    
    public static BasicEnvironment create(Application application, String dcGameId,  
        String dcPlatform, DcServerNode dcServerNode, String channelS) {
        // The short form passes an empty domain and channel, "0" for zone and server, and no HTTP
        // DNS.
        return create(application, dcGameId, dcServerNode, dcPlatform, "",
            "0", "0", "", null);
    }
    
    /**
     * 数据平台初始化。作为数据平台接口的入口点，所有数据平台基础相关类由该方法创建
     * @param application Application类实例
     * @param dcServerNode 数据平台服务器节点
     * @return BasicEnvironment单例对象
     */
    public static BasicEnvironment create(Application application, String dcGameId,  
        DcServerNode dcServerNode, String dcPlatform, String domainName,
        String gameZoneId, String gameServerId, String gameChannel, IHttpDns httpDns){
        // Only the first call builds the instance. Later calls log and return the existing one,
        // and their arguments are ignored.
        if (instance == null){
            instance = new BasicEnvironment();
            instance.init(application, dcGameId, dcServerNode, dcPlatform,
                gameZoneId, gameServerId, httpDns);
        }else{
            HeLog.e("Environment" + "has been initialize yet");
        }
        
        return instance;
    }
    
    /**
     * 获得BasicEnvironment单例对象
     */
    public static BasicEnvironment getInstance(){
        if (instance == null){
            HeLog.e("Environment" + " has not been initialize yet");
        }
        
        return instance;
    }
    
    public GspMetaHive getMetaHive() {
        return metaHive;
    }
    
    public GspMetaInfo getMetaInfo() {
        return metaInfo;
    }
    
    public GspDcAgent getDcAgent() {
        return dcAgent;
    }
    
    public ApplicationLifeCycle getApplicationLifeCycle() {
        return applicationLifeCycle;
    }
    
    public Application getApplication() {
        return application;
    }
    
    public String getDcPlatform() {
        return dcPlatform;
    }
    
    /**
     * 外部系统修改用户信息。
     * @param gameUserId
     * @param channelUid
     * @param level
     */
    public void changeGameUserId(String gameUserId, String channelUid, 
        String gameZoneId, String gameServerId, String gameRoleId, String level) {
        if (TextUtils.isEmpty(gameUserId))
            throw new IllegalArgumentException("the input param gameUserId is null");
        
        HeLog.d(TAG + "game userId set to: "+ gameUserId);
        metaHive.setGameUserId(gameUserId, gameZoneId, gameServerId, gameRoleId);
        metaHive.setGameLevel(level);
        HeSharedPreferences.put(application, "he_user_level_" + gameUserId, level);
        
        // For example, "u1" then "u1" renews the session once, and a later "u2" renews it again.
        if (TextUtils.isEmpty(gameUId) || !gameUserId.equals(gameUId)) {
            gameUId = gameUserId;
            metaInfo.setUsersessionId();
        }
    }
    
    public IHttpDns getHttpDns() {
        return this.httpDns;
    }
    
    public void initHttpDns() {
        if (httpDns != null) {
            // The DC server node URL is given as the only entry in the list.
            httpDns.init(application, true, 
                Collections.singletonList(metaInfo.getDcServerNodeUrl()), 1000);
        }
    }
    
    /** 初始化dc，包括基础信息、GameId等 */
    protected void init(Application application, String dcGameId, 
        DcServerNode dcServerNode, String dcPlatform, String gameZoneId,
        String gameServerId, IHttpDns httpDns){
        Log.d(TAG, ">>>>> Begin init Gsp Service ");
        this.application = application;
        this.dcPlatform = dcPlatform;
        
        // application and dcPlatform are assigned before this guard, so a repeat call still
        // updates them but never rebuilds the other objects.
        if (isInit) {
            HeLog.d(TAG + ">>>>> Has init Dc ");
            return;
        } else {
            isInit = true;
        }
        
        metaInfo = new GspMetaInfo(application, dcServerNode);
        applicationLifeCycle = new ApplicationLifeCycle();
        metaHive = new GspMetaHive(application, dcGameId);
        metaHive.setGameServer(gameZoneId, gameServerId);
        
        this.httpDns = httpDns;
        dcAgent = new GspDcAgent(this, dcPlatform);
    }
}
