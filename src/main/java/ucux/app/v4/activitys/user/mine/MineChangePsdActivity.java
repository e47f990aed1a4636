/*
 * Runs the change-password screen: three password fields, a hidden confirm button in the title
 * bar, and a request that sends the new password to the server. Every edit to any field re-checks
 * whether all three are filled and shows or hides the confirm button. Tapping confirm validates
 * locally, shows a loading dialog and calls UserApi.changePasswordAsync. On success it stores the
 * hashed new password in the session and last-login caches, then closes the screen.
 */
package ucux.app.v4.activitys.user.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import ms.tool.DeviceUtil;
import ms.tool.Encoder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import self.lucio.component.sweetdialog.SweetAlertDialog;

import ucux.app.R;
import ucux.app.managers.InputChecker;
import ucux.app.utils.AppUtil;
import ucux.frame.activity.base.BaseActivityWithSkin;
import ucux.frame.api.BaseApi;
import ucux.frame.api.UserApi;
import ucux.frame.biz.CommonBiz;
import ucux.frame.mvp.DefaultSubscriber;
import ucux.lib.UxException;
import ucux.mgr.cache.AppDataCache;
import ucux.mgr.cache.PBCache;
import ucux.res.StringProvider;

public class MineChangePsdActivity extends BaseActivityWithSkin implements View.OnClickListener, TextWatcher {
    private static final String TAG = "MineChangePsdActivity";

    private EditText oldPsd, newPsd, newPsdAgain;
    private TextView tvTipInfo;

    private TextView appTitle, headRightTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while inflating or binding the layout goes to AppUtil.screenLoadError
        // instead of crashing the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_change_psd);
            applyThemeColorStatusBar();
            findViews();
            initViews();
        }
        catch (Exception ex) {
            AppUtil.screenLoadError(this, TAG + "->onCreate:", ex);
        }
    }

    @Override
    public void onSkinChanged() {
        applyThemeColorStatusBar();
    }

    /**
     * The activity itself is the TextWatcher for all three fields, so onTextChanged runs whichever
     * field is edited.
     */
    private void findViews() {
        tvTipInfo = findViewById(R.id.tv_change_info);
        tvTipInfo.setText(StringProvider.getChangePsdPromptString(this));
        findViewById(R.id.navBack).setOnClickListener(this);
        appTitle = findViewById(R.id.navTitle);

        headRightTxt = findViewById(R.id.navMore);
        headRightTxt.setOnClickListener(this);

        oldPsd = findViewById(R.id.oldPsd);
        oldPsd.addTextChangedListener(this);

        newPsd = findViewById(R.id.newPsd);
        newPsd.addTextChangedListener(this);

        newPsdAgain = findViewById(R.id.newPsdAgain);
        newPsdAgain.addTextChangedListener(this);
    }

    private void initViews() {
        appTitle.setText("修改密码");

        headRightTxt.setText("确定");
        // The button starts INVISIBLE, not GONE, so it keeps its space in the title bar until all
        // three fields hold text.
        headRightTxt.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.navBack) {
                finish();
            }
            else if (v.getId() == R.id.navMore) {
                onOkClick();
            }
        }
        catch (Exception ex) {
            AppUtil.showExceptionMsg(this, ex);
        }
    }

    /**
     * Checks run in a fixed order: network, matching entries, password rules, then the old
     * password. The first failure throws a UxException, which onClick catches and shows as a
     * message. No request is sent unless every check passes.
     */
    private void onOkClick() throws UxException, NoSuchAlgorithmException, UnsupportedEncodingException {
        if (!DeviceUtil.isOnLine(this)) throw new UxException("当前无网络连接，请检查您的网络设置。");

        String newPsdStr = newPsd.getText().toString();
        if (!newPsdStr.equals(newPsdAgain.getText().toString()))
            throw new UxException("两次密码输入不一致");

        if (!InputChecker.isValidPassword(newPsdStr))
            throw new UxException(InputChecker.getInvalidPsdTipStr());

        final String oldPwd = oldPsd.getText().toString();
        if (!CommonBiz.INSTANCE.isPasswordCorrect(oldPwd))
            throw new UxException("原密码输入不正确");

        // Only the new password is hashed here. The old one is passed raw to
        // BaseApi.wrapMd5Password when the request is built.
        final String newMD5Psd = Encoder.toMD5String(newPsdStr);

        final SweetAlertDialog mdDialog = AppUtil.showLoading(this, "正在处理请稍后...");
        // The request runs on the io scheduler and its callbacks run on the main thread. The
        // subscription is registered through addSubscription.
        Subscription subscription = UserApi.changePasswordAsync(BaseApi.wrapMd5Password(oldPwd), newMD5Psd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber<Object>(){

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                AppUtil.toError(mdDialog, e);
            }

            @Override
            public void onNext(Object o) {
                super.onNext(o);
                mdDialog.dismiss();
                AppUtil.showTostMsg(MineChangePsdActivity.this, "修改密码成功");
                // The hashed new password replaces the cached one. The last-login phone and
                // password are rewritten too, so a later automatic login uses the new credentials.
                AppDataCache.instance().setPassword(newMD5Psd);

                /**缓存连上一次登陆的账户及密码*/
                PBCache.setLastLoginUserCode(AppDataCache.instance().getTel());
                PBCache.setLastLoginPsd(newMD5Psd);

                MineChangePsdActivity.this.finish();
            }
        });
        addSubscription(subscription);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The check reads all three fields rather than the edited text s, so clearing any one
            // field hides the button again.
            if (oldPsd.getText().length() != 0
                    && newPsd.getText().length() != 0
                    && newPsdAgain.getText().length() != 0) {
                headRightTxt.setVisibility(View.VISIBLE);
            }
            else {
                headRightTxt.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception ex) {
            // If the check throws, the button is shown. onOkClick still validates every input
            // before sending anything.
            headRightTxt.setVisibility(View.VISIBLE);
        }
    }
}
