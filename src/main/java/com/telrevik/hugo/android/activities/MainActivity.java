/*
 * Shows a splash screen and then hands off to the next screen. onCreate starts analytics and push,
 * animates the background image, shows the stored greeting text and posts a delayed task for 3000
 * ms. That task opens the guide page on the first launch, or the editor-pick screen on later ones,
 * and finishes the splash. Meanwhile it warns when not on Wi-Fi and queues a greeting job, plus a
 * token update job when a user is signed in.
 */
package com.telrevik.hugo.android.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrevik.hugo.android.Jobs.MiscJobs;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.user.ConnectivitiesUtils;
import com.telrevik.hugo.android.realm.User;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.SharedPreferencesUtils;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class MainActivity extends AppCompatActivity {
    private View container;
    private ImageView bgIv;
    private ImageView iv;
    private ShimmerTextView sloganTv;
    private LinearLayout ll;
    private Shimmer shimmer;
    /**
     * Created with the activity on the main thread, so the posted runnable runs there; onDestroy
     * removes it.
     */
    private Handler handler = new Handler();

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false);
        enableUmengPush();


        setContentView(R.layout.activity_main);

        container=findViewById(R.id.container);

        bgIv=(ImageView)findViewById(R.id.splash_image);
        iv=(ImageView)findViewById(R.id.mainactivity_iv);
        sloganTv=(ShimmerTextView)findViewById(R.id.slogan);
        // The greeting is read once here, before the GetBonjourJob below is queued.
        sloganTv.setText(SpiritApp.bonjour);
        Animation splashAnim = AnimationUtils.loadAnimation(this, R.anim.splash);
        bgIv.startAnimation(splashAnim);


        // Delay of 3000 ms before leaving the splash.
        handler.postDelayed(new Runnable(){
            public void run(){
                if (SharedPreferencesUtils.getValue(MainActivity.this, "isFirstInitGuidePage", true)) {
                    Intent intent=new Intent(MainActivity.this,GuidePageActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, R.anim.slow_fade_out);
                    // The guide-page flag is cleared only after the guide has been started, so the
                    // guide opens on the first launch and not on later ones.
                    SharedPreferencesUtils.putValue(MainActivity.this,"isFirstInitGuidePage",false);
                } else {
                    Intent intent = new Intent(MainActivity.this, EditorPickActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, R.anim.slow_fade_out);
                }
            }
        }, 3000);




        if(!ConnectivitiesUtils.isWifiConnected(this)){
            Toast.makeText(this,"注意:当前您未处于wifi网络环境下!",Toast.LENGTH_SHORT).show();
        }

        Job job = new MiscJobs.GetBonjourJob();
        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);

        // The token update job is queued only when a current user exists.
        if(User.getCurrentUser(this)!=null){
            Job updateAuthTokenJob=new UserJobs.UpdateAuthTokenJob(this);
            SpiritApp.getSpirit().getJobManager().addJobInBackground(updateAuthTokenJob);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or the system closed the splash before its time was up: it opens no screen after it.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * onAppStart is called before enable on the push agent.
     */
    private void enableUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable();
    }

}
