/*
 * Lists installed apps so the user can set which ones text encryption applies to, with a fixed set
 * of package names shown first. initViews loads the permission texts, seeds the default
 * LocalAppOpened rows once and then calls loadAppList. Without package-query permission,
 * loadAppList shows a tip or a confirm dialog that requests the permission. A result with request
 * code 800 reloads the list once the permission is granted. Reset deletes every LocalAppOpened row
 * and seeds the defaults again.
 */
package com.sd.quantum.ble.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalAppOpened;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

import unnamed.AppListAdapter;
import unnamed.BluetoothChecks;
import unnamed.ConfirmDialog;
import unnamed.LogHelper;
import unnamed.TimeFormatter;

public class V2AppListActivity extends BaseActivity {

  public ListView       appListView;
  public AppListAdapter adapter;

  // 置顶显示的应用包名，APP_INIT_DEFAULT 为初始化标记
  public Set<String> chatAppPackages = Set.of(
            "APP_INIT_DEFAULT"
            ,"com.tencent.mm"              // 微信
            ,"com.alibaba.android.rimet" // 钉钉
            ,"com.tencent.mobileqq"        // QQ
            ,"com.android.mms"             // 短信
            ,"com.android.messaging"          //消息
            ,"com.ss.android.ugc.aweme", //抖音
            "com.ss.android.ugc.aweme.lite",// 抖音极速版
            "com.ss.android.ugc.live",  //抖音火山版
            "com.tencent.wework",              // 企业微信
            "com.zbgd.r801b2"
            ,"com.tt.x"
            , "com.whatsapp" //WhatsApp
            , "com.hihonor.mms"//荣耀短信
            , "com.vkontakte.android" //vk
    );

  // 权限文字
  public String permissionTip = "请打开访问应用列表权限";
  //权限的说明文字
  public String permissionDesc = "打开APP列表访问权限，手动配置文字加密功能适配的应用";

  // 默认选中的聊天应用
  public final void seedDefaultApps() {
    //没有权限
    if(!BluetoothChecks.hasPackageQueryPermission(this)){
      return;
    }

    // "APP_INIT_DEFAULT" is itself in chatAppPackages, so the loop below saves it as a marker row.
    // Once it exists, seeding is skipped until resetAppList deletes all rows.
    int count = LitePal.where("pack_name = ?",
            "APP_INIT_DEFAULT").count(LocalAppOpened.class);
    if(count>0){
      return;
    }

    for (String packName : chatAppPackages) {
      // Every seeded row is tagged "p_default" with the current time. Set.of has no fixed
      // iteration order, so the save order can vary.
      LocalAppOpened tb = new LocalAppOpened("p_default", packName, TimeFormatter.now());
      tb.save();
    }

  }

  @Override
  public void initViews() {
    super.initViews();
    setContentView(R.layout.activity_v2app_list);

    appListView = findViewById(R.id.listView);
    //返回按钮
    findViewById(R.id.bt_back).setOnClickListener(this);
    findViewById(R.id.bt_reset).setOnClickListener(this);

    permissionTip = getString(R.string.app_list_permission_info);
    permissionDesc = getString(R.string.app_list_permission_desc);
    seedDefaultApps();
    // 加载应用
    loadAppList();
  }

  // 加载应用
  public final void loadAppList() {

    //判断访问应用的列表的 权限
    if (BluetoothChecks.hasPackageQueryPermission(this)) {
      // Any exception while reading or filtering the package list is swallowed, and no adapter is
      // set.
      try {
        PackageManager pm = getPackageManager();
        // 获取所有已安装应用
        List<ApplicationInfo> allApps = pm.getInstalledApplications(0);

        List<ApplicationInfo> filteredApps = new ArrayList<>();
        // 过滤：只保留非系统应用 或 指定包名的应用
        for (ApplicationInfo app : allApps) {
          // A system app is kept only when its package is in chatAppPackages; every non-system app
          // is kept.
          boolean isSystemApp = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
          if (!isSystemApp || chatAppPackages.contains(app.packageName)) {
            filteredApps.add(app);
          }
        }
        List<ApplicationInfo> topApps = new ArrayList<>();
        // The list is ordered in two passes. For example, installed [A (user), com.tencent.mm
        // (user), S (system)] filters to [A, mm], the top group is [mm], and the final list is
        // [mm, A]. Listed packages keep their PackageManager order.
        for (int i = 0; i < filteredApps.size(); i++) {
          ApplicationInfo app = filteredApps.get(i);
          if (chatAppPackages.contains(app.packageName)) {
            topApps.add(app);
          }
        }

        // 移除顶部组已收集的应用
        filteredApps.removeAll(topApps);

        //顶部的沿聊天的应用
        topApps.addAll(filteredApps);
        // 设置适配器
        adapter = new AppListAdapter(this, topApps, adapterListener);
        appListView.setAdapter(adapter);
      } catch (Exception e) {
      }
    } else {
      //没有权限
      LogHelper.logWarn("没有访问列表的权限");
      // State 1 only shows the tip; any other state offers the dialog, whose confirm requests the
      // permission.
      if (BluetoothChecks.getPermissionState("PACKAGE_QUERY") == 1) {
        showMessage(permissionTip, false);
      } else {
        //显示打开对话框
        ConfirmDialog.showConfirmDialog(this, permissionDesc, new ConfirmDialog.OnConfirmListener() {
          @Override
          public void onConfirm() {
            //打开权限请求
            BluetoothChecks.requestPackageQueryPermission(V2AppListActivity.this);
          }
        });
      }
    }
  }


  /**
   * The callback is empty, so a selection change in the adapter triggers nothing in this screen.
   */
  public AppListAdapter.Listener adapterListener = new AppListAdapter.Listener() {

    @Override
    public void onSelectionChanged() {

    }
  };


  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.bt_back) {
      //返回
      onBackPressed();

    } else if (i == R.id.bt_reset) {
      //重置
      resetAppList();

    }
  }

  //重置APP列表
  public final void resetAppList() {
    // This also deletes the marker row, which is what lets seedDefaultApps insert the defaults
    // again.
    LitePal.deleteAll(LocalAppOpened.class);
    seedDefaultApps();
    // The existing adapter is only redrawn; the installed-app list itself is not reloaded.
    if (adapter!=null){
      adapter.notifyDataSetChanged();
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions
          , int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    //应用列表权限结果,更新列表
    if (requestCode == 800) {
      // Only the code-800 result is handled. If any permission in the result is denied, the tip is
      // shown instead of reloading.
      if (allGranted(grantResults)) {
        loadAppList();
      } else {
        //提示权限
        showMessage(permissionTip, false);
      }
    }
  }


}
