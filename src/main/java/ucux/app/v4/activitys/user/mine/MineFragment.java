/*
 * Builds the user's "mine" page: a zooming header with name, phone and avatar, and a content list
 * whose entries open web pages, settings screens, a share flow or a logout dialog. loadViews
 * inflates the header, zoom background and content views into a PullToZoomScrollViewEx, and
 * findViews then wires their click handlers. The views are kept in fields because they live inside
 * that scroll container. onResume reloads user details and the background every time the page is
 * shown. onClick dispatches each entry by view id. The recommend request keeps its subscription in
 * a field so onDestroy can cancel it.
 */
package ucux.app.v4.activitys.user.mine;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatConfig;

import ms.frame.network.MSApi;
import ms.tool.DeviceUtil;
import ms.tool.ManifestUtil;
import ms.tool.StringUtil;
import ms.tool.ValidUtil;
import ms.view.CircleImageView;

import rx.Subscriber;
import rx.Subscription;

import self.lucio.component.sweetdialog.SweetAlertDialog;
import self.lucio.component.ui.pulltozoomview.PullToZoomScrollViewEx;

import ucux.app.App;
import ucux.app.R;
import ucux.app.UXApp;
import ucux.app.biz.PBBiz;
import ucux.app.managers.MTAManager;
import ucux.app.utils.AppUtil;
import ucux.app.utils.IntentUtil;
import ucux.app.utils.PBIntentUtl;
import ucux.app.v4.activitys.home.HomeActivity;
import ucux.entity.content.WebPageContent;
import ucux.entity.relation.user.User;
import ucux.frame.activity.base.impl.UxFragment;
import ucux.frame.api.BaseApi;
import ucux.frame.delegate.DelegateManager;
import ucux.frame.delegate.ShareConfig;
import ucux.frame.manager.SkinRes;
import ucux.frame.manager.imageloader.ImageLoader;
import ucux.frame.mvp.DefaultSubscriber;
import ucux.lib.config.EnvConfig;
import ucux.mgr.cache.AppDataCache;

public class MineFragment extends UxFragment implements View.OnClickListener {
    private static final String TAG = "MineFragment";

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    /**
     * loadViews must run first, because findViews reads contentView, which loadViews assigns.
     */
    @Override
    protected void initViews(View view) {
        loadViews(getActivity().getLayoutInflater());
        findViews();
    }

    /**
     * These views are reached through these fields, not mRootView. They are inflated separately
     * and handed to the scroll container, and initViewsValue and loadHeadImg use them on each
     * resume.
     */
    View headView, contentView;

    private ImageView zoomView;

    private void loadViews(LayoutInflater inflater) {
        PullToZoomScrollViewEx mineScrV = mRootView.findViewById(R.id.mineScrV);

        // The parts are inflated with a null parent and attached afterwards by setHeaderView,
        // setZoomView and setScrollContentView.
        headView = inflater.inflate(R.layout.layout_mine_header_view, null, false);
        zoomView = (ImageView) inflater.inflate(R.layout.layout_mine_zoom_view, null, false);
        // The zoom background is at least half the screen width tall. For example, a 1080 px wide
        // screen gives a minimum height of 540 px.
        zoomView.setMinimumHeight(getScreenWidth() / 2);

        SkinRes.applyUserTopBgSkinAttr(getSkinDelegate(), zoomView, true);

        contentView = inflater.inflate(R.layout.layout_mine_content_view, null, false);

        //中间布局, 操作区
        View midView = contentView.findViewById(R.id.midLLot);
        // The area configuration decides whether the middle action block appears. GONE removes its
        // space entirely.
        if (App.instance().getAreaConfig().getShowMineMidLayout())
            midView.setVisibility(View.VISIBLE);
        else
            midView.setVisibility(View.GONE);

        mineScrV.setHeaderView(headView);
        mineScrV.setZoomView(zoomView);
        mineScrV.setScrollContentView(contentView);
    }

    private void findViews() {

        contentView.findViewById(R.id.myFudoTxt).setOnClickListener(this);
        contentView.findViewById(R.id.myWalletTxt).setOnClickListener(this);
        contentView.findViewById(R.id.myCollectTxt).setOnClickListener(this);
        contentView.findViewById(R.id.grp_subs_service).setOnClickListener(this);


        RelativeLayout accRLot = contentView.findViewById(R.id.accRLot);
        accRLot.setOnClickListener(this);

        RelativeLayout msgRLot = contentView.findViewById(R.id.msgRLot);
        msgRLot.setOnClickListener(this);

        RelativeLayout tjRLot = contentView.findViewById(R.id.tj_fri_layout);
        tjRLot.setOnClickListener(this);

        RelativeLayout clearRLot = contentView.findViewById(R.id.clearRLot);
        clearRLot.setOnClickListener(this);

        RelativeLayout quickHelpRlot = contentView.findViewById(R.id.lot_quick_help);
        // The quick-help row gets a click listener only when EnvConfig.URL_QUICK_HELP is
        // non-empty. Otherwise it is hidden.
        if (StringUtil.isNullOrEmpty(EnvConfig.URL_QUICK_HELP))
            quickHelpRlot.setVisibility(View.GONE);
        else {
            quickHelpRlot.setVisibility(View.VISIBLE);
            quickHelpRlot.setOnClickListener(this);
        }

        RelativeLayout helpRLot = contentView.findViewById(R.id.helpRLot);
        helpRLot.setOnClickListener(this);



        RelativeLayout checkVersionRlot = contentView.findViewById(R.id.check_version_layout);
        checkVersionRlot.setOnClickListener(this);
        TextView tvVersion = contentView.findViewById(R.id.tv_version);

        // With no environment description, the label shows only the version name. Otherwise the
        // version name is followed directly by the description, a colon and the EMChatConfig
        // APPKEY.
        if(TextUtils.isEmpty(AppDataCache.instance().getAppEnvDesc()))
            tvVersion.setText(ManifestUtil.getAppVersionName(getActivity()));
        else
            tvVersion.setText(String.format("%s%s",
                                            ManifestUtil.getAppVersionName(getActivity()),
                                            AppDataCache.instance().getAppEnvDesc() + ":" + EMChatConfig.getInstance().APPKEY));

        RelativeLayout exitRLot = contentView.findViewById(R.id.exit_layout);
        exitRLot.setOnClickListener(this);
    }

    private boolean isAttachToHome() {
        // The comparison is an exact class match, so a subclass of HomeActivity counts as not
        // home.
        return getActivity() != null && getActivity().getClass() == HomeActivity.class;
    }

    private void initViewsValue() {
        zoomView.setImageDrawable(SkinRes.buildMineBgDrawable(getContext()));

        View navBack = headView.findViewById(R.id.navBack);
        navBack.setOnClickListener(this);

        // Inside HomeActivity the back button is INVISIBLE. In any other host it is shown, and
        // tapping it finishes that activity.
        navBack.setVisibility(isAttachToHome() ? View.INVISIBLE : View.VISIBLE);
        User user = AppDataCache.instance().getUser();
        // Without a cached user, the name, phone and avatar keep their previous contents. The
        // background and back button have already been refreshed above.
        if (user == null) return;
        TextView nameTxt = headView.findViewById(R.id.name_text);
        nameTxt.setText(user.getName());

        TextView phoTxt = headView.findViewById(R.id.mobile_text);
        phoTxt.setText(user.getTel());
        loadHeadImg(user.getPic());
    }

    private void loadHeadImg(String url) {
        CircleImageView headImgV = headView.findViewById(R.id.head_image);

        // The view's tag holds the last avatar URL loaded, so resuming with the same URL skips the
        // resize and reload. An empty tag always passes this check, so a user with no valid URL
        // gets the placeholder reset on every resume.
        String headUrlCache = (String) headImgV.getTag(R.id.tag_data);
        if (TextUtils.isEmpty(headUrlCache) || !headUrlCache.equals(url)) {
            // The avatar side is a fifth of the screen width, capped at 180 px. For example, 720
            // px gives 144 and 1080 px gives 216, which is capped to 180.
            int width = Math.min(getScreenWidth() / 5, 180);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) headImgV.getLayoutParams();
            lp.width = width;
            lp.height = width;
            headImgV.setLayoutParams(lp);

            // An empty or non-URL value cancels any load pending on the view before the
            // placeholder is set. The tag is set to "" so the next call tries again.
            if (!TextUtils.isEmpty(url) && ValidUtil.isUrl(url)) {
                ImageLoader.loadProfile(url, headImgV);
                headImgV.setTag(R.id.tag_data, url);
            } else {
                ImageLoader.cancel(headImgV);
                headImgV.setTag(R.id.tag_data, "");
                headImgV.setImageResource(R.drawable.skin_ph_avatar);
            }
        }
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        initViewsValue();
    }

    @Override
    public void onDestroy() {
        // A recommend request still running would call back into a screen that is gone.
        if (recommendSubscription != null)
            recommendSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        try {
            int vid = v.getId();
            if (vid == R.id.navBack)
                getActivity().finish();
            else if (vid == R.id.myFudoTxt) {
                String url = AppDataCache.instance().getFDPointUrl();
                PBIntentUtl.runInnerBrowser(getActivity(), url);
            }
            else if (vid == R.id.myWalletTxt){
                PBIntentUtl.runInnerBrowser(getActivity(), PBBiz.getAgreementUrl());
            }
            else if (vid == R.id.myCollectTxt)
                startActivity(MineFavoriteActivity.newIntent(getActivity()));
            else if (vid == R.id.grp_subs_service)
                PBIntentUtl.runInnerBrowser(getActivity(), AppDataCache.instance().getSubscribeServiceUrl());
            else if (vid == R.id.accRLot)
                IntentUtil.runMineManagerActy(getActivity());
            else if (vid == R.id.msgRLot)
                IntentUtil.runMsgSettingActy(getActivity());
            else if (vid == R.id.tj_fri_layout)
                onRecommandClick();
            else if (vid == R.id.clearRLot)
                IntentUtil.runClearCacheActy(getActivity());
            else if (vid == R.id.lot_quick_help)
                PBIntentUtl.runInnerBrowser(getActivity(), EnvConfig.URL_QUICK_HELP);
            else if (vid == R.id.helpRLot)
                IntentUtil.runHelpActy(getActivity());
            else if (vid == R.id.check_version_layout)
                IntentUtil.runDownloadApkActy(getActivity(), false);
            else if (vid == R.id.exit_layout)
                onExitClick();
        }
        catch (Exception ex) {
            // Any exception from a click handler is reported through MTAManager and then shown to
            // the user.
            MTAManager.reportMsg(getActivity(),  TAG + "->onClick:", ex);
            AppUtil.showExceptionMsg(getActivity(), ex);
        }
    }

    private Subscription recommendSubscription;

    /**
     * When offline, only a toast is shown and no request is made.
     */
    private void onRecommandClick() {
        if (!DeviceUtil.isOnLine(getActivity())) {
            AppUtil.showTostMsg(getActivity(), "当前无网络连接。");
            return;
        }
        // The subscription is stored so onDestroy can cancel a request still in flight.
        recommendSubscription = BaseApi.getRecommendWebPageContent()
                .compose(new MSApi.ApiSchedulers<WebPageContent>())
                .subscribe(new Subscriber<WebPageContent>() {

                    @Override
                   public void onStart() {
                        super.onStart();
                        // The loading indicator is shown in onStart, before the request emits
                        // anything. onCompleted hides it.
                        getBaseView().showRequestLoading("请稍后...");
                    }

                    @Override
                    public void onCompleted() {
                        getBaseView().hideRequestLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getBaseView().showRequestError(e);
                    }

                    @Override
                    public void onNext(WebPageContent webPageContent) {
                        // A null result shows a failure toast. Otherwise the content is passed to
                        // the share flow with ShareConfig.ShareType.OutUX.
                        if (webPageContent == null)
                            AppUtil.showTostMsg(getActivity(), "获取分享信息失败。");
                        else
                            PBIntentUtl.shareContent(getActivity(), webPageContent, ShareConfig.ShareType.OutUX);
                    }
                });

    }

    private void onExitClick() {
        SweetAlertDialog exitDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("温馨提示")
                .setContentText("退出后将不能收到优信信息，您确定退出程序？")
                .setConfirmText("确定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            // The confirm dialog switches to a progress state and is passed to
                            // UXApp.logout, which receives it along with the activity.
                            sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                            sweetAlertDialog.setContentText("正在退出，请稍候...");

                            // Token unregistration is started but not waited for. Logout and
                            // clearing the delegate APIs continue immediately.
                            unregistToken();

                            UXApp.instance().logout(getActivity(), sweetAlertDialog, false, true);
                            DelegateManager.instance().clearApi();
                        } catch (Exception ex) {
                            AppUtil.showExceptionMsg(MineFragment.this, ex);
                        }
                    }
                })
                .setCancelText("取消");
        exitDialog.show();
    }

    private void unregistToken() {
        // The subscription is not kept, so onDestroy does not cancel this call. Errors are only
        // printed, so a failed unregistration never blocks logout.
        BaseApi.logoutToken().compose(new MSApi.ApiSchedulers<Object>()).subscribe(new DefaultSubscriber<Object>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
