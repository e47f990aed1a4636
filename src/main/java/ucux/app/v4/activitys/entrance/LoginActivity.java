/*
 * Runs the password login screen and drives the login dialogs. On start it restores the last
 * environment, account and password from PBCache and reads the intent's "extra_type" to show a
 * token-denied error, run a version check, or log in again on its own. The login tap validates
 * input and hands the account and password to a lazily created LoginPresenter, which gets this
 * activity as its LoginView. The LoginView callbacks below then show progress, success, failure,
 * update prompts or the verify-code screen. They all share one loginDialog field, which is
 * reconfigured in place rather than stacked. The logo opens environment choices: a tap goes
 * through the presenter, a long press takes a custom address.
 */
package ucux.app.v4.activitys.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import ms.tool.DeviceUtil;
import ms.tool.Encoder;
import ms.tool.ManifestUtil;
import ms.tool.StringUtil;
import ms.view.ClearEditText;
import ms.view.alert.ActionSheet;

import self.lucio.component.sweetdialog.InputAlertDialog;
import self.lucio.component.sweetdialog.SweetAlertDialog;

import ucux.app.App;
import ucux.app.R;
import ucux.app.UXApp;
import ucux.app.managers.InputChecker;
import ucux.app.utils.AppUtil;
import ucux.app.utils.IntentUtil;
import ucux.app.v4.activitys.user.findpsd.FindPsdActivity;
import ucux.app.v4.activitys.user.register.RegisterTypeChoiceActivity;
import ucux.entity.base.AccessToken;
import ucux.entity.base.UpdateVer;
import ucux.frame.activity.base.BaseActivityWithSkin;
import ucux.frame.biz.CommonBiz;
import ucux.frame.delegate.DelegateManager;
import ucux.frame.util.DialogUtil;
import ucux.lib.UxException;
import ucux.lib.env.AppEnvBase;
import ucux.lib.env.AppEnvDef;
import ucux.lib.env.AppEnvType;
import ucux.mgr.cache.AppDataCache;
import ucux.mgr.cache.PBCache;

/**
 * 登录首界面
 */

@Deprecated
public class LoginActivity extends BaseActivityWithSkin implements View.OnClickListener,
        LoginView,
        ActionSheet.ActionSheetListener {

    /**
     * Values of the "extra_type" intent extra read by initByRunType; a missing extra reads as 0
     * and matches none of them.
     */
    public static final int TYPE_TOKEN_DENY = 1;
    public static final int TYPE_FORCE_UPDATE = 2;
    public static final int TYPE_RELOGIN = 3;
    public static final String EVENT_TAG_PROGRESS = "login_progress";
    public static final String EVENT_TAG_FAIELD = "login_faield";
    public static final String EVENT_TAG_SUCCESS = "login_success";
    public static final String EVENT_FORCE_UPDATE = "EVENT_FORCE_UPDATE";
    public static final String EVENT_SUGESST_UPDATE = "EVENT_SUGESST_UPDATE";

    private static final String TAG = "LoginActivity";
    protected ClearEditText accETxt;
    protected ClearEditText psdETxt;
    /**
     * Created on the first logo tap or login attempt, with this activity as both context and view.
     */
    LoginPresenter mLoginPresenter;
    private TextView loginTxtV;

    /**
     * The one dialog reused for progress, update prompts and errors; it stays null until
     * showLoginStart, the forced-update check or a login failure creates it.
     */
    SweetAlertDialog loginDialog;

    /**
     * A long press on the logo asks for an address and makes it the current environment through
     * setDefEnv.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            InputAlertDialog dialog = new InputAlertDialog(LoginActivity.this);
            dialog.setContentText("自定义地址");
            dialog.setHintText("自定义地址");
            dialog.setConfirmText("确定").setCancelText("取消");
            dialog.setConfirmClickListener(new InputAlertDialog.OnInputClickListener() {
                @Override
                public void onClick(InputAlertDialog dialog) {
                    dialog.dismiss();
                    setDefEnv(dialog.getEditText());
                }
            });
            dialog.show();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Set before the base class runs and cleared in onDestroy's finally block, so it is
            // true for this screen's whole lifetime.
            UXApp.isLoginActivity = true;
            super.onCreate(savedInstanceState);
            AppDataCache.instance().setInitFromLogin(true);
            setContentView(R.layout.activity_login);

            applyTransparentStatusBar(findViewById(R.id.logoImgV));

            findViews();
            // The logo also has a click listener; because the long-press handler returns true, a
            // long press does not also fire the click.
            findViewById(R.id.logoImgV).setOnLongClickListener(onLongClickListener);


            // initialData must run first, because the relogin case in initByRunType needs the
            // restored account and password in the fields.
            initialData();
            initByRunType();

        } catch (Exception e) {
            AppUtil.screenLoadError(this, "LoginActivity->onCreate:", e);
        }
    }

    private void findViews() {
        accETxt = findViewById(R.id.accETxt);
        // Clearing the account also clears the password, so a saved password is not left beside a
        // different account.
        accETxt.setOnEditTextClearListener(new ClearEditText.OnEditTextClearListener() {

            @Override
            public void onEditTextCleared() {
                psdETxt.setText("");
            }
        });
        psdETxt = findViewById(R.id.psdETxt);

        loginTxtV = findViewById(R.id.loginTxtV);
        loginTxtV.setOnClickListener(this);

        TextView hotPhone = findViewById(R.id.tv_hot_phone);
        // The same service number is dialled, without dashes, when this label is tapped.
        hotPhone.setText(App.instance().getAreaConfig().getAppServiceTel());
        hotPhone.setOnClickListener(this);
        findViewById(R.id.forgetTxtV).setOnClickListener(this);
        findViewById(R.id.logoImgV).setOnClickListener(this);
        findViewById(R.id.registTxtV).setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initialData() {
        // Restores the environment of the last login before the button label reads its
        // description.
        AppDataCache.instance().setAppEnv(AppEnvBase.instance(PBCache.getLastLoginAppEnv()));
        String phoString = PBCache.getLastLoginUserCode();
        String pwdStr = PBCache.getLastLoginPsd();
        if (!TextUtils.isEmpty(phoString)) {
            accETxt.setText(phoString);
            accETxt.setSelection(phoString.length());
        }
        if (!TextUtils.isEmpty(pwdStr)) {
            psdETxt.setText(pwdStr);
            psdETxt.setSelection(pwdStr.length());
        }

        // Puts the current environment's description into the button text, so the target
        // environment is always visible.
        loginTxtV.setText("登录" + AppDataCache.instance().getAppEnvDesc());
    }

    /**
     * 初始化特殊运行模式
     */
    private void initByRunType() {
        int type = getIntent().getIntExtra("extra_type", 0);
        if (type == TYPE_TOKEN_DENY) {
            // The error can be closed by the button or the back key, but not by touching outside.
            String msg = getIntent().getStringExtra("extra_string");

            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setContentText(msg).setConfirmText("确定");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else if (type == TYPE_FORCE_UPDATE) {
            try {
                // A missing or wrong-typed "extra_data" throws here or at the first getter, and
                // the catch below dismisses the progress dialog.
                UpdateVer ver = (UpdateVer) getIntent().getSerializableExtra("extra_data");
                loginDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                loginDialog.setContentText("检查更新中...");
                loginDialog.show();

                String newVerStr = ver.getCurAppVer();
                String minVerStr = ver.getMinAppVer();
                String curVersionName = ManifestUtil.getAppVersionName(UXApp.instance());

                // CommonBiz.compareVersion compares the version names part by part. A negative
                // result means the installed version is older than the newest one.
                int compareValue = CommonBiz.compareVersion(curVersionName, newVerStr);
                // Result should be less than 0 indicating str1 is an older version than str2
                if (compareValue < 0) {
                    // Being older than the minimum version forces the update. Being between the
                    // minimum and the newest only suggests it.
                    int compareMinValue = CommonBiz.compareVersion(curVersionName, minVerStr);
                    // Example: installed 1.2.0, newest 1.3.0, minimum 1.1.0 gives a suggestion;
                    // installed 1.0.0 forces the update; installed 1.3.0 just closes the dialog.
                    if (compareMinValue < 0) { // force
                        renderForceUpdate(ver);
                    } else { // suggest
                        renderSuggestUpdate(ver, null);
                    }
                } else loginDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                if (loginDialog != null)
                    loginDialog.dismiss();
            }
        } else if (type == TYPE_RELOGIN) {
            // Relogin only taps the button when both fields are filled, so it goes through the
            // same checks as a manual tap.
            if (!TextUtils.isEmpty(accETxt.getText().toString()) && !TextUtils.isEmpty(psdETxt.getText().toString()))
                loginTxtV.performClick();
        }
    }

    /**
     * Builds the DEF environment, stores the typed address as its web site, makes it current and
     * updates the button label.
     */
    private void setDefEnv(String webSite) {
        AppEnvBase appEnv = AppEnvBase.instance(AppEnvType.DEF);
        ((AppEnvDef) appEnv).setWEB_SITE(webSite);
        AppDataCache.instance().setAppEnv(appEnv);
        loginTxtV.setText("登录" + appEnv.getDesc());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failure while hiding the dialog is only logged, and the finally block still resets
            // the login-screen flag.
            DialogUtil.hideDialog(loginDialog);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            UXApp.isLoginActivity = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // Without setIntent, getIntent would still return the launching intent, and
            // initByRunType would act on stale extras.
            setIntent(intent);
            initialData();
            initByRunType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showForceUpdateVersion(AccessToken token) {
        renderForceUpdate(token.getVer());
    }

    /**
     * Turns the existing dialog into the forced-update prompt, so loginDialog must already exist.
     * It cannot be closed by back or outside touch; confirming opens the APK download.
     */
    private void renderForceUpdate(UpdateVer ver) {
        loginDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        loginDialog.setTitleText("发现新版本");
        loginDialog.setContentText(ver.getMinVerWords());
        loginDialog.getContenTextView().setGravity(Gravity.LEFT);
        loginDialog.setCancelText("稍后更新").
                setConfirmText("立即更新")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        IntentUtil.runDownloadApkActy(LoginActivity.this, true);
                        loginDialog.dismiss();
                    }
                }).setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void showSuggestUpdateVersion(AccessToken token) {
        renderSuggestUpdate(token.getVer(), token);
    }

    /**
     * The token is null when this comes from the startup version check and non-null when it comes
     * from a login, in which case "later" resumes that login.
     */
    private void renderSuggestUpdate(UpdateVer ver, final AccessToken token) {
        loginDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        loginDialog.setTitleText("发现新版本");
        loginDialog.getContenTextView().setGravity(Gravity.LEFT);
        loginDialog.setContentText(ver.getCurVerWords());

        loginDialog.setConfirmText("立即更新").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                try {
                    IntentUtil.runDownloadApkActy(LoginActivity.this, true);
                    loginDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).
                setCancelText("以后再说")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // With no token, as for the check at start, there is no login to resume.
                        if (token == null) {
                            loginDialog.dismiss();
                            return;
                        }
                        try {
                            // The dialog goes back to progress, and the cancel button and its
                            // listener are removed, so the login cannot be resumed a second time.
                            loginDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                            loginDialog.getContenTextView().setGravity(Gravity.LEFT);
                            loginDialog.setTitleText("");
                            loginDialog.setContentText("正在登录...");
                            loginDialog.showCancelButton(false);
                            loginDialog.setCancelClickListener(null);
                            mLoginPresenter.continueLogin(token);
                        } catch (Exception e) {
                            if (loginDialog != null)
                                loginDialog.dismiss();
                            AppUtil.showExceptionMsg(LoginActivity.this, e);
                        }

                    }
                }).setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void showFirstDevLoginView(String ucode, String pwd, AccessToken token) {
        // Closes any dialog and opens the verify-code screen with the account, password and token,
        // so that screen can finish the first login on this device.
        DialogUtil.hideDialog(loginDialog);
        startActivity(LoginByVerifyCodeActivity.Companion.newIntent(this, ucode, pwd, token));
    }

    @Override
    public void showLoginProcess(int process, int total) {
        // Multiplying before dividing keeps integer precision: step 3 of 12 gives 300 / 12 = 25,
        // while 3 / 12 * 100 would give 0. A total of 0 throws ArithmeticException.
        renderLoginProgress(process * 100 / total);
    }

    private void renderLoginProgress(int progress) {
        // Expects the progress-style dialog made by showLoginStart.
        loginDialog.getProgressHelper().setProgressText(progress);
    }

    @Override
    public void showLoginStart() {
        // Any earlier dialog is hidden first, so a fresh progress dialog replaces it and only one
        // stays on screen.
        DialogUtil.hideDialog(loginDialog);
        loginDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loginDialog.setTitleText("").setContentText("正在登录...");
        loginDialog.setCancelable(false);
        loginDialog.setShowProgressStyle(true);
        loginDialog.show();

    }

    @Override
    public void showLoginSuccess() {
        String pwd = psdETxt.getText().toString().trim();

        try {
            // A 32-character value is taken as an MD5 hex digest already and left as is; anything
            // else is hashed. If hashing fails, the plain text is passed on.
            if (pwd.length() != 32)
                pwd = Encoder.toMD5String(pwd);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        renderLoginSuccess(pwd);
    }

    private void renderLoginSuccess(String encryPsd) {
        DialogUtil.hideDialog(loginDialog);
        IntentUtil.runHomeActy(this);
        // finish removes the login screen from the back stack, so Back on the home screen does not
        // return here.
        finish();
        AppUtil.showTostMsg(this, "登录成功，欢迎来到乐学。");
    }

    @Override
    public void showLoginFailed(Throwable e) {
        // A null message is formatted by String.format as the text "null".
        renderLoginFaield(e.getMessage());
    }

    private void renderLoginFaield(String msg) {
        // Reuses the dialog while it is still open, otherwise makes a new one. Either way the
        // error dialog can be closed by back or by touching outside.
        if (loginDialog == null || loginDialog.isDissmissed()) {
            loginDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            loginDialog.setCancelable(true);
            loginDialog.setCanceledOnTouchOutside(true);
        } else {
            loginDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            loginDialog.setCancelable(true);
            loginDialog.setCanceledOnTouchOutside(true);
        }
        loginDialog.setTitleText("").setContentText(String.format("登录失败,原因：%s。请检查网络或联系乐学客服：400-1234-567", msg));
        loginDialog.show();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * Dispatches by view id. Any exception, including the UxException that doLogin throws for bad
     * input, is shown to the user as a message.
     */
    public void onViewClick(View v) {
        try {

            int vid = v.getId();
            // The presenter decides what a logo tap does; its environment chooser comes back
            // through showEnvironmentSwitch.
            if (vid == R.id.logoImgV) {
                if (mLoginPresenter == null)
                    mLoginPresenter = new LoginPresenter(this, this);
                mLoginPresenter.onLogoClick();

            } else if (vid == R.id.loginTxtV) {
                doLogin();

            } else if (vid == R.id.registTxtV) {

                // A typed account is passed as "extra_extra" so registration can reuse it; a blank
                // field starts registration with no extras.
                String telCache = accETxt.getText().toString().trim();

                if (StringUtil.isNullOrEmpty(telCache)) {
                    startActivity(RegisterTypeChoiceActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_extra", telCache);
                    startActivity(RegisterTypeChoiceActivity.class, bundle);
                }
            } else if (vid == R.id.forgetTxtV) {
                // Passes the trimmed account, which may be empty, to the password recovery screen.
                startActivity(FindPsdActivity.newIntent(this, accETxt.getText().toString().trim()));
            } else if (vid == R.id.tv_hot_phone) {
                ms.tool.IntentUtil.callPhone(this, App.instance().getAreaConfig().getAppServiceTel().replace("-", ""));
            }
        } catch (Exception e) {
            AppUtil.showExceptionMsg(this, e);
        }
    }

    /**
     * Checks run in order: network, then account, then password. The first failure throws with its
     * tip text, and the presenter is only reached when all three pass.
     */
    private void doLogin() throws UxException {
        if (!DeviceUtil.isOnLine(this))
            throw new UxException("当前无网络连接，请检查你的网络！");

        String userAcc = accETxt.getText().toString().trim();
        if (InputChecker.isValidAccount(userAcc) == false)
            throw new UxException(InputChecker.getInValidAccountTipStr());

        String userPwd = psdETxt.getText().toString().trim();
        if (InputChecker.isValidPassword(userPwd) == false)
            throw new UxException(InputChecker.getInvalidPsdTipStr());

        if (mLoginPresenter == null)
            mLoginPresenter = new LoginPresenter(this, this);

        mLoginPresenter.startPasswordLogin(userAcc, userPwd);
    }

    @Override
    public void showEnvironmentSwitch() {
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("开发版", "测试版", "正式版")
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indices follow the button titles: 0 is development, 1 test, 2 production. Picking the
        // current environment again does nothing, and other indices are ignored.
        AppEnvType envType = AppDataCache.instance().getAppEnvType();
        switch (index) {
            case 0:
                if (envType != AppEnvType.DEV)
                    onEnvSwitch(AppEnvType.DEV);
                break;
            case 1:
                if (envType != AppEnvType.TEST)
                    onEnvSwitch(AppEnvType.TEST);
                break;
            case 2:
                if (envType != AppEnvType.PRD)
                    onEnvSwitch(AppEnvType.PRD);
                break;
        }


    }

    private void onEnvSwitch(AppEnvType type) {
        // Copies the new environment's secret into the static AppEnvDef.APP_SECRET, makes the
        // environment current, updates the label and then clears the delegate manager's API.
        AppEnvBase appEnv = AppEnvBase.instance(type);
        AppEnvDef.APP_SECRET = appEnv.getAppSecret();
        AppDataCache.instance().setAppEnv(appEnv);
        loginTxtV.setText("登录" + appEnv.getDesc());
        DelegateManager.instance().clearApi();
    }


}
