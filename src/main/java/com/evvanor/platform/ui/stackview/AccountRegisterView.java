/*
 * Shows the quick account registration form, submits it, and after a successful registration tries
 * to save a screenshot of the screen with the new credentials. initView pre-fills a random user
 * name, and a random password when getRegAutoPwdCfg() is 1, then tags each clickable widget for
 * the shared listener. accountRegister validates with mode 1 and calls ApiClient.register. When
 * the base handler reports success, it checks WRITE_EXTERNAL_STORAGE. If the permission is held,
 * sceenshot_pic writes the window as a PNG under DCIM and a toast reports the outcome. If not, a
 * toast says that no screenshot was saved.
 */
package com.evvanor.platform.ui.stackview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.platform.util.Utils;
import com.evvanor.utils.expand.AllCapTransformationMethod;
import com.evvanor.utils.expand.PermissionUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.ui.ResUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class AccountRegisterView extends BaseStackView{
	private EditText userName;
	private EditText password;
	private CheckBox acceptAgreement;
	private View.OnClickListener listener;

    public AccountRegisterView(Activity context, View.OnClickListener listener) {
        super(context, "dalvotor_register_account");
        this.listener = listener;
        initView(context);
    }

	private void initView(Context context) {
		userName = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_username"));
		userName.setTransformationMethod(new AllCapTransformationMethod()); // 英文自动大写
		password = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_password"));
		acceptAgreement = (CheckBox) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_acceptAgreement"));

		// The password, when filled, comes from a second call rather than reusing this value.
		String randomStr = Utils.getRandomUserNameOrPassword();
		userName.setText(randomStr);

		if(DalvotorService.initResult != null && DalvotorService.initResult.getRegAutoPwdCfg() == 1) {
			randomStr = Utils.getRandomUserNameOrPassword();
			password.setText(randomStr);
		}

		TextView trigger_phone = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_phone_register"));
		// The link becomes visible only when getPhoneLoginCfg() is 1, but its tag and listener are
		// set either way.
		if (DalvotorService.initResult != null && DalvotorService.initResult.getPhoneLoginCfg() == 1) {
			trigger_phone.setVisibility(View.VISIBLE);
		}
		TextView help = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_help"));
		TextView agreement = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_agreement"));
		// 进入隐私声明界面
		TextView secret = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_secret"));
		Button register = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_register"));
		Button login = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_login"));

		// edit点击删除字符功能
		ImageView clear = (ImageView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_account_clear"));
		// Clears only the user name; the password field is left as it is.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userName.setText("");
			}
		});

		// tag 为点击类型，由 listener 区分处理
		trigger_phone.setTag(8);
		trigger_phone.setOnClickListener(listener);

		help.setTag(7);
		help.setOnClickListener(listener);

		agreement.setTag(9);
		agreement.setOnClickListener(listener);
		//进入隐私协议界面
		secret.setTag(91);
		secret.setOnClickListener(listener);

		register.setTag(10);
		register.setOnClickListener(listener);

		login.setTag(11);
		login.setOnClickListener(listener);
	}

	public void accountRegister(final Activity context) {
        // Mode 1 goes to both validation and result handling; the agreement box is checked only if
        // the name and password pass.
        if(userNameAndPasswordValidation(1,context, userName.getText().toString(),password.getText().toString())
				&& acceptAgreementValidation(context, acceptAgreement)) {
            final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
            ApiClient.getInstance(context).register(userName.getText().toString(), password.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String result) {
                    dialog.dismiss();
                    // The screenshot step runs only when the base handler returns true for this
                    // registration response.
                    if (dealLoginOrRegisterResult(1, context, result, listener)) {
						// 注册成功后，截图保存账号密码
						// 获取用户权限
						if (PermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							//截取当前屏幕 保存到本地相册
							final boolean saved = sceenshot_pic(context);
							// Toasts go through runOnUiThread so they work whichever thread
							// onFinish is called on; the screenshot itself is taken before this,
							// on the callback's thread.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, saved ? "您的帐号密码已经成功截图保存到您的手机相册"
											: "截图保存失败，无法为您保存密码截图，请尽快绑定手机并且修改密码", Toast.LENGTH_LONG).show();
								}
							});
						} else {
							//未获取权限 提示需要到设置绑定手机修改和重置密码
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "因储存权限缺失，无法为您保存密码截图，请尽快绑定手机并且修改密码", Toast.LENGTH_LONG).show();
								}
							});
						}
                    }
                }
            });
        }
	}

	//屏幕截图, 返回是否已保存
	private boolean sceenshot_pic(final Activity activity) {
		//1.构建Bitmap
		View view = activity.getWindow().getDecorView();
		// Captures the activity's decor view, which is the whole window, so the user name and
		// password fields shown on screen end up in the image; createBitmap makes a copy of the
		// drawing cache.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		if (null != bitmap) {
			try {
				//2.生成写入路径，创建输入流
				String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						.getPath() + "/" + UUID.randomUUID().toString().trim()+".png";
				// A random UUID name gives each registration its own file, so the exists/delete
				// check matters only on a name collision.
				File file = new File(path);
				FLoggerUtil.d("保存路径为"+path);
				if (file.exists()) {
					file.delete();
				}
				//3.创建输出流并输出
				FLoggerUtil.d("开始截屏！");
				FileOutputStream out = new FileOutputStream(file);
				// The quality value 100 has no effect for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				//4.释放资源
				out.flush();
				out.close();
				FLoggerUtil.d("截图已保存！");
				// Asks the media scanner to index the file so the gallery can show it; no callback
				// is awaited, so true is returned as soon as the file is written.
				MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
				return true;
			} catch (Exception e) {
				// Any failure while writing is logged and falls through to false, which selects
				// the failure toast.
				FLoggerUtil.d(e);
			}
		}
		return false;
	}
}
