/*
 * Keeps cloud market and parameter configuration current. refresh asks the request object for a
 * new XML file. Whether that succeeds or fails, a new thread parses the cached file if one exists,
 * or else the bundled asset. Parsed parameters are merged into ParamConfig, and the market list
 * replaces HsConfiguration's copy.
 */
package com.wellebex.common.config;

import android.content.Context;

import com.wellebex.common.config.paser.CloudXmlParser;
import com.wellebex.common.config.request.CloudXmlRequest;
import com.wellebex.common.model.CloudMarketConfig;

import java.util.HashMap;
import java.util.List;

public class CloudFileConfig {


	private CloudXmlParser xmlParser;
	private CloudXmlRequest xmlRequest;
	private Context context;
	

	
	public CloudFileConfig(Context context){
		this.context = context;
		xmlRequest = new CloudXmlRequest(new CloudXmlRequest.CloudRequestCallBack() {
			@Override
			public void onSuccess() {
				loadCloudConfig();
			}
			@Override
			public void onFailure() {
				loadCloudConfig();
			}
		},context);
		xmlParser = new CloudXmlParser();

	}

	public void refresh(){
		if(xmlRequest==null){
			return;
		}
		xmlRequest.requestConfig();
	}

	private void loadCloudConfig(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(xmlRequest==null){ return; }
				if(xmlParser==null){ return; }
				// Locking the parser keeps overlapping loads from mixing results before clear()
				// empties it for the next run.
				synchronized (xmlParser) {
				if(xmlRequest.cacheExists()){
					xmlParser.parseFile(xmlRequest.getFilePath());
				}else{
					xmlParser.parseAssets(context,xmlRequest.getFileName());
				}
				HashMap<String, String> appConfigMap = xmlParser.getParamMap();
				// An empty parameter map leaves stored parameters untouched.
				if (appConfigMap != null && !appConfigMap.isEmpty()) {
					HsConfiguration.getInstance().getParamConfig().saveValues(appConfigMap);
				}
				List<CloudMarketConfig> cloudMarketList = xmlParser.getMarketList();
				if (cloudMarketList != null) {
					HsConfiguration.getInstance().setCloudMarketList(cloudMarketList);
				}
				xmlParser.clear();
				}
			}
		}).start();
	}

}
