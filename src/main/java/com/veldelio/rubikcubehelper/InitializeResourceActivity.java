/*
 * Runs the startup steps in order, then hands off to InputActivity. The app root path is set from
 * a string resource before the twophase assets are copied, because the copy writes under
 * Config.getAppRoot. Search.tabelInit runs only after that copy. The cloud installation record is
 * saved asynchronously, and its result is only logged.
 */
package com.veldelio.rubikcubehelper;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.veldelio.rubikcubehelper.CloudServer.Installation;
import com.veldelio.rubikcubehelper.core.util.PermisionUtils;
import com.veldelio.rubikcubehelper.twophase.Search;

public class InitializeResourceActivity extends AppCompatActivity {
    private Log2 log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize_resource);
        PermisionUtils.verifyPermissions(this);

        Config.setAppRootPath(getResources().getString(R.string.file_store_path));
        log = new Log2(getClass());
        FileUtils.copyFilesFassets(getBaseContext(),"twophase","twophase");
        Search.tabelInit();

        initCouldServer();


        Intent intent = new Intent(this,InputActivity.class);
        getBaseContext();
        // Uses request code 1. onActivityResult finishes this activity for any request and result,
        // so returning from InputActivity closes it.
        startActivityForResult(intent,1);

    }

    private void initCouldServer()
    {
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        Installation installation = new Installation();
        installation.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    log.i("安装信息更新成功 :" + objectId);
                } else {
                    log.i("安装信息更新失败 : "+e.getMessage());
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        finish();
    }
}
