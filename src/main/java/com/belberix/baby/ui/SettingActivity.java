/*
 * Lets the user view and edit the SIP server address and port, SIP URL, domain, and API server URL
 * and port. onCreate fills six text fields from SysConfiguration, and onPause writes the trimmed
 * contents back into the "settings" preferences. Leaving the screen therefore saves the values
 * without any save button.
 */
package com.belberix.baby.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.belberix.baby.R;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity {
    private SharePreferenceUtil share;
    EditText edit_server_ip;
    EditText edit_server_port;
    EditText edit_sip_url;
    EditText edit_domain;
    EditText edit_api_server_url;
    EditText edit_api_server_port;
    private Context context ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        share = SharePreferenceUtil.getInstance();
        context = this;
        // getSpf with "settings" runs here, before onPause writes through the same share instance.
        share.getSpf(context,"settings");
        edit_server_ip = findViewById(R.id.edit_sip_server_ip);
        edit_server_port = findViewById(R.id.edit_sip_server_port);
        edit_sip_url=findViewById(R.id.edit_sip_url);
        edit_domain=findViewById(R.id.edit_domain);
        edit_api_server_url = findViewById(R.id.edit_api_server_url);
        edit_api_server_port = findViewById(R.id.edit_api_server_port);
        String serverIp = SysConfiguration.getServerIp();
        String serverPort = SysConfiguration.getServerPort();
        String sipUrl = SysConfiguration.getSipUrl();
        String domain = SysConfiguration.getDomain();
        String api_server_url =SysConfiguration.getApiServerUrl();
        String api_server_port =SysConfiguration.getApiServerPort();
        edit_server_ip.setText(serverIp);
        edit_server_port.setText(serverPort);
        edit_sip_url.setText(sipUrl);
        edit_domain.setText(domain);
        edit_api_server_url.setText(api_server_url);
        edit_api_server_port.setText(api_server_port);

    }

    @Override
    protected void onPause() {
        // Runs on every pause, including when another activity covers this one. It saves whatever
        // the fields hold with surrounding whitespace trimmed, and empty text is saved as well.
        share.putString("server_ip", edit_server_ip.getText().toString().trim());
        share.putString("server_port", edit_server_port.getText().toString().trim());
        share.putString("sip_url",edit_sip_url.getText().toString().trim());
        share.putString("domain",edit_domain.getText().toString().trim());
        share.putString("api_server_url",edit_api_server_url.getText().toString().trim());
        share.putString("api_server_port",edit_api_server_port.getText().toString().trim());

        // Reads back the two API values just written and logs them joined as url:port.
        Log.d("服务地址和端口",share.getString("api_server_url","")+":"+share.getString("api_server_port",""));
        super.onPause();
        // Reports the pause to the analytics SDK after the framework's own onPause has run.
        MobclickAgent.onPause(this);
    }
}
