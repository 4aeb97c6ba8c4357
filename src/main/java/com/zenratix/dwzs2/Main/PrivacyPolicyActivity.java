/*
 * Shows the app's fixed privacy policy text under a title bar fragment. The text is a compile-time
 * constant, so changing the policy means editing POLICY and shipping a new build.
 */
package com.zenratix.dwzs2.Main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.TitleFragment;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Set verbatim into policy_txt; "\n\n" separates sections and a single "\n" separates numbered
     * items, so new items should follow the same pattern.
     */
    private static final String POLICY =
            "欢迎使用办公助手。本软件供单位内部员工办公使用，我们会按照本政策收集和使用您的信息。\n\n" +
            "一、我们收集的信息及用途\n" +
            "1.注册信息：注册时您填写的手机号码和姓名，用于开通账号、识别员工身份，并显示在“我的信息”中。\n" +
            "2.设备信息：注册和登录验证时，我们会读取设备标识，包括IMEI、ANDROID ID和OAID，上传服务器并与您的账号绑定，用于确认是本人的设备在使用账号。更换设备后需联系管理员解绑。\n" +
            "3.位置信息：在智能考勤、出差考勤、位置签到和填写工作日志时，我们会获取您的GPS或网络定位信息（经纬度和地址），用于判断是否进入考勤区域，并随打卡、签到和日志记录上传服务器。只有在使用这些功能时才会定位。\n" +
            "4.照片：在填写工作日志和签到时，您可以使用相机拍摄现场照片，照片经压缩后随记录上传服务器。我们不会读取您相册中的其它照片。\n" +
            "5.通讯录查询：在“通讯录”中，您输入的姓名或号码会发送到服务器，用于查询单位内部联系人的长号和短号。我们不会读取您手机里的通讯录。\n" +
            "6.拨号和短信：在通讯录中拨打电话或发送短信时，需要拨号和发送短信权限，电话和短信由您的手机直接发出，我们不保存通话和短信内容。\n" +
            "7.存储：软件更新和待办事项需要下载安装包及相关文件，需要存储权限。\n" +
            "8.版本信息：我们读取本软件的版本号，用于检查是否有新版本。\n\n" +
            "二、信息的保存和使用\n" +
            "您的信息保存在单位的服务器上，仅用于考勤、签到、工作日志、通讯录等办公功能，只有您和单位中有权限的管理人员可以查看。我们不会将您的信息出售或提供给第三方。\n\n" +
            "三、您的权利\n" +
            "您可以在系统设置中随时关闭定位、相机、存储、电话等权限，关闭后相应功能将无法使用。如需注销账号或更正信息，请联系单位管理员。\n\n" +
            "四、政策更新\n" +
            "本政策如有更新，将在软件中提示您。继续使用本软件即表示您同意更新后的政策。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Places the title bar in the R.id.fragment container of activity_privacy_policy before
        // the policy text is filled in.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, TitleFragment.newInstance("隐私政策", false, new String[]{}))
                .commit();
        TextView policy_txt = (TextView) findViewById(R.id.policy_txt);
        policy_txt.setText(POLICY);
    }
}
