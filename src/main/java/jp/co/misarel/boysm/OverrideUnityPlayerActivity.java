/*
 * Reports deeplink URIs to Adjust from both the intent that starts the activity and any intent
 * delivered later to the running activity, so links are seen on a cold start and on a re-launch
 * alike.
 */
package jp.co.misarel.boysm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustDeeplink;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 独自の処理を上書きするUnityActivity。
 */
public class OverrideUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // インテントを取得
        Intent intent = getIntent();

        // インテントが持つURIを取得
        Uri uri = intent.getData();
        Adjust.processDeeplink(new AdjustDeeplink(uri), getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the URI from the new intent, because getIntent() still returns the original launch
        // intent here unless setIntent is called.
        Uri uri = intent.getData();
        Adjust.processDeeplink(new AdjustDeeplink(uri), getApplicationContext());
    }
}
