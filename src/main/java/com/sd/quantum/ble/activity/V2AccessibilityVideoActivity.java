/*
 * Plays one of the bundled raw-resource tutorial videos, chosen by the VIDEO_KEY intent extra, in
 * an English or default variant depending on the device locale. All setup happens in initViews: it
 * sets the layout, sizes the video view according to the key, then builds an android.resource URI
 * and starts playback. The back button stops playback before leaving the screen.
 */
package com.sd.quantum.ble.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sd.quantum.ble.R;

import unnamed.LocaleUtils;
import unnamed.ScreenUtils;

public class V2AccessibilityVideoActivity extends BaseActivity {

  //视频播放器对象
  public VideoView videoView;
  //视频 视频路径 视频 Uri
  public String videoUri;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initViews() {
    super.initViews();
    setStatusBarColor2(Color.BLACK);
    setContentView(R.layout.activity_accv2_local);

    videoView = findViewById(R.id.video_view);
    findViewById(R.id.bt_video_back).setOnClickListener(this);
    String videoKey = getIntent().getStringExtra("VIDEO_KEY");
    //高度
    ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
    // Four keys let the player wrap its content height. Every other key, null included, gets a
    // fixed 230 dp that ScreenUtils converts to pixels.
    if ("VIDEO_QUICK_OPEN".equals(videoKey)
            ||"VIDEO_THIRD_APP".equals(videoKey)
            ||"VIDEO_TEXT_DECRYPT".equals(videoKey)
            ||"VIDEO_FLOAT_OPERATE".equals(videoKey)
    ) {
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      layoutParams.height = ScreenUtils.dpToPx(this, 230);
    }
    videoView.setLayoutParams(layoutParams);
    playVideo(videoKey);
  }

  @Override
  public void onClick(View v) {
    // Only the back button is handled here; clicks on any other view do nothing in this method.
    if (v.getId() == R.id.bt_video_back) {
      stopPlaybackAndExit();
    }
  }

  /**
   * 结束播放并关闭界面
   */
  public final void stopPlaybackAndExit() {
    // A failure while stopping playback is ignored, so onBackPressed still runs.
    try {
      if (videoView != null) {
        videoView.stopPlayback();
      }
    } catch (Exception ignored) {

    }
    onBackPressed();
  }

  /**
   * 播放视频
   */
  public final void playVideo(String videoKey) {
    //自动适应英文环境
    if (LocaleUtils.isEnglish(this)) {
      if ("VIDEO_QUICK_OPEN".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_quick_setting_en;
      } else if ("VIDEO_THIRD_APP".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_ac_third_en;
      } else if ("VIDEO_TEXT_DECRYPT".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_decrypt_en;
      } else if ("VIDEO_TEXT_FORWARD".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_forward_en;
      } else if ("VIDEO_TEXT_UPDATE".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_update_en;
      } else if ("VIDEO_FRIEND_ENCRYPT".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_encrypt;
      } else if ("VIDEO_FRIEND_DECRYPT".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_receive;
      } else if ("VIDEO_FRIEND_PUBLISH".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_publish;
      } else if ("VIDEO_FLOAT_OPERATE".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_float_operate_en;
      }
    } else {
      //调用默认播放
      if ("VIDEO_QUICK_OPEN".equals(videoKey)) {
        // Outside English, QUICK_OPEN, THIRD_APP and FLOAT_OPERATE use the _new resources, and the
        // text keys use the unsuffixed ones.
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_quick_setting_new;
      } else if ("VIDEO_THIRD_APP".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_ac_third_new;
      } else if ("VIDEO_TEXT_DECRYPT".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_decrypt;
      } else if ("VIDEO_TEXT_FORWARD".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_forward;
      } else if ("VIDEO_TEXT_UPDATE".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_update;
      } else if ("VIDEO_FRIEND_ENCRYPT".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_encrypt;
      } else if ("VIDEO_FRIEND_DECRYPT".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_receive;
      } else if ("VIDEO_FRIEND_PUBLISH".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_text_publish;
      } else if ("VIDEO_FLOAT_OPERATE".equals(videoKey)) {
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_float_operate_new;
      }
    }
    // videoUri is assigned only when the key matches one of the nine branches above.
    Uri uri = Uri.parse(videoUri);
    videoView.setVideoURI(uri);
    videoView.start();
  }

}
