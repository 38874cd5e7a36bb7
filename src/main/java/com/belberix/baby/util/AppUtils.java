/*
 * Fetches a remote XML update description and turns it into a map, and starts the system package
 * installer for a downloaded archive. getUpdateInfo connects with 5-second timeouts and parses the
 * response with external entities turned off where the parser allows it. It then copies each child
 * of the first "update" element into a name-to-text pair, and returns null after reporting when
 * any step fails.
 */
package com.belberix.baby.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belberix.baby.common.SysConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * <strong>软件相关的工具类</strong>
 * </pre>
 */

public class AppUtils {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 5 * 1000; // 超时

	public static Map<String, String> getUpdateInfo(String url) {
		Map<String, String> updateInfo = null;
		try {
			URL verUrl = new URL(url);
			URLConnection conn = verUrl.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// If the factory rejects the first feature, the exception skips the second one, and
			// parsing goes on with the parser's defaults.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// 解析器不支持这些特性时继续使用默认配置
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream input = conn.getInputStream();
			try {
				Document doc = builder.parse(input);
				// The map is created only after a successful parse, so a failed fetch or parse
				// gives the caller null, not an empty map.
				updateInfo = new HashMap<String, String>();
				// Only the first update element is read; if there is none, item(0) is null and the
				// resulting NullPointerException reaches the outer catch. Whitespace text between
				// elements is also a child and is stored under "#text", and later children
				// overwrite earlier ones with the same name.
				NodeList nl = doc.getElementsByTagName("update").item(0).getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {
					Node node = nl.item(i);
					updateInfo.put(node.getNodeName(), node.getTextContent());
				}
			} finally {
				input.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(SysConfiguration.getContext(), e);
		}
		return updateInfo;
	}
	
	public static void installPackage(Context context, String filePath){ 
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");  
        context.startActivity(intent);  
    }
}
