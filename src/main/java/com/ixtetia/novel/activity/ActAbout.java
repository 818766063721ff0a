/*
 * Shows an about screen and closes on its back button or the hardware back key. The version line
 * joins a string resource with the installed package's version name. onCreate wires the views and
 * the listener, and getVersionName, onClick and onKeyDown serve that flow.
 */
package com.ixtetia.novel.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetia.novel.R;

import java.util.HashMap;

public class ActAbout extends ActivityFrame implements View.OnClickListener
{

    private TextView      versionView;
    private Button        backButton;

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public final String getVersionName()
    {
        // This fallback is returned when the package lookup throws NameNotFoundException.
        String versionNameString = "1.0.0";
        PackageManager manager = this.getPackageManager();
        try
        {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionNameString = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionNameString;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.set_back: // 返回
            this.finish();
            break;
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);

        this.versionView = (TextView) this.findViewById(R.id.version);

        this.versionView.setText(this.getResources().getString(R.string.menu_version) + this.getVersionName());

        this.backButton = (Button) this.findViewById(R.id.set_back);
        this.backButton.setOnClickListener(this);

        Intent intent = getIntent();
        int pushId = intent.getIntExtra("pushId", -1);
        // Only a non-negative pushId counts, since the -1 default means the extra was absent. The
        // file id joins id and file name with an underscore, so pushId 5 and "abc" give "5_abc".
        if (pushId >= 0)
        {
            String udIdFileName = intent.getStringExtra("uDIdFileName");
            HashMap<String, String> params = new HashMap<>();
            params.put("fileid", pushId + "_" + udIdFileName);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        { // 返回键
            // finish runs first, and the key event is still passed on to the superclass.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
