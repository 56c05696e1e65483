package com.wellebex.common.config;

import android.content.Context;

import com.wellebex.common.config.paser.CodeXmlParser;
import com.wellebex.common.config.paser.CodeXmlParserFactory;
import com.wellebex.common.config.request.CodeXmlRequest;
import com.wellebex.common.config.request.CodeXmlRequestFactory;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.utils.HsLog;

import java.util.HashMap;

/**
 * Keeps the code table in HsConfiguration, read from the cached v2 XML when it exists and
 * otherwise from assets.
 */
public class CodeFileConfig {
	private static final String XML_VERSION = "v2";
	private final CodeXmlParser xmlParser;
	private final CodeXmlRequest xmlRequest;
	private final Context context;
	//刷新码表的回调，当动态码表删除并解析之后进行回调,有且执行一次，执行完毕后会删除
	//apply refreshing code table data callback at now,just run once, after run, will delete the data
	private volatile CallBack callBack;

	public CodeFileConfig(Context context){
		this.context = context;
		// Every outcome reloads the table. A pending forceUpdate callback is taken when the
		// outcome arrives and reported by the load thread once the new map is set: onUpdated
		// on success, onError otherwise.
		xmlRequest = CodeXmlRequestFactory.create(XML_VERSION, new CodeXmlRequest.CodeXmlRequestCallBack() {
			@Override
			public void onSuccess() {
				// Taken before the reload starts and handed to its thread, which reports it after
				// the new table is set.
				loadCodeTable(takeCallBack(), true);
			}
			@Override
			public void onUpToDate() {
				loadCodeTable(takeCallBack(), false);
			}

			@Override
			public void onFailure() {
				loadCodeTable(takeCallBack(), false);
			}
		},context);
		xmlParser = CodeXmlParserFactory.create(XML_VERSION);
	}

	public void refresh(){
		xmlRequest.requestConfig();
	}

	/**
	 * 强制更新码表
	 */
	public void forceUpdate(CallBack callBack){
		// Deleting the cache means that, if the download fails, loadCodeTable reads assets. A
		// failed delete is only logged and the request still goes out.
		try{
			boolean deleted = xmlRequest.deleteFile();
			HsLog.debug("CodeFileConfig","ForceUpdateCodeFile Delete File Result -> " + deleted );
		}catch (Exception e){ HsLog.error(e); }
		this.callBack = callBack;
		xmlRequest.requestConfig();
	}


	private synchronized CallBack takeCallBack(){
		CallBack taken = callBack;
		callBack = null;
		return taken;
	}

	public void loadCodeTable(){
		loadCodeTable(takeCallBack(), false);
	}

	private void loadCodeTable(final CallBack pending, final boolean updated){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String parseErrMsg = null;
				HashMap<String, CodeMessage> messageMap;
				if(!xmlRequest.cacheExists()){
					//初始版本从assets xml文件中读取
					messageMap = xmlParser.parseAssets(context,xmlRequest.getFileName());
					HsLog.info("parseXmlInAssets size : " + messageMap.size());
				}else{
					messageMap =  xmlParser.parseFile(xmlRequest.getFilePath());
					HsLog.info("parseXmlInFile size : " + messageMap.size());
					// An empty result from the cached file counts as a parse failure and is
					// replaced by the assets table.
					if(messageMap.isEmpty()){
						parseErrMsg = "码表解析失败，已加载预置码表";
						messageMap = xmlParser.parseAssets(context,xmlRequest.getFileName());
					}
				}

				// A callback taken for a non-success outcome gets onError even after a good parse,
				// with a null message. A non-null message means the assets table was used.
				HsConfiguration.getInstance().setCodeMessageMap(messageMap);
				if(null != pending ){
					if(updated){
						pending.onUpdated();
					}else{
						pending.onError(parseErrMsg);
					}
				}
			}
		}).start();
	}

	public interface CallBack {
		void onUpdated();
		void onError(String errMsg);
	}




}
