/*
 * Renders a native ad into the view_native layout through the ad SDK's renderer interface.
 * createView inflates the layout and records the network type. renderAdView then clears the
 * previous content and either shows only the SDK's express media view or fills the title,
 * description, call-to-action, source, icon, choice logo and a media, video or image area. Along
 * the way it collects the views that should react to clicks. AdView reads that list through
 * getViews and passes it to the SDK's prepare call, so renderAdView must run before getViews.
 */
package com.example.signal.java.expand.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.nonflammable.epidemic.signal.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdRenderer implements ATNativeAdRenderer<CustomNativeAd> {

    View rootView;//main layout
    Context context;
    /**
     * Holds the network type passed to createView; type 8 changes where the install button and
     * version view are placed.
     */
    int adType;

    boolean versionEnabled;
    View closeView;
    /**
     * mainViews is filled by renderAdView with the views handed to prepare, while extraViews holds
     * the install button for network type 8 instead.
     */
    List<View> mainViews;
    List<View> extraViews;

    public NativeAdRenderer(Context context) {
        mainViews = new ArrayList<>();
        extraViews = new ArrayList<>();
        this.context = context;
    }

    @Override
    public View createView(Context context, int networkType) {

        // The layout is inflated with no parent, so the detach check below finds nothing for a
        // fresh inflate.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_native, null);
        adType = networkType;

        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private View createVideoView(Context context, String videoPath) {
        VideoView videoView = new VideoView(context);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) { }
        });

        // Playback starts as soon as the view is created, and the prepared listener does nothing.
        videoView.start();
        return videoView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd customNativeAd) {

        List<View> views = new ArrayList<>();
        // Cleared first so repeated renders do not keep views from the previous ad.
        mainViews.clear();

        TextView titleView = view.findViewById(R.id.native_ad_title);
        TextView descView = view.findViewById(R.id.native_ad_desc);
        TextView installBtn = view.findViewById(R.id.native_ad_install_btn);
        TextView fromView = view.findViewById(R.id.native_ad_from);

        FrameLayout contentImageArea = view.findViewById(R.id.native_ad_content_image_area);
        FrameLayout mediaView = view.findViewById(R.id.native_ad_image);
        ATNativeImageView logoView = view.findViewById(R.id.native_ad_logo);

        View versionArea = view.findViewById(R.id.native_ad_version_area);
        TextView versionView = view.findViewById(R.id.native_ad_version);

        versionView.setText(Html.fromHtml("<u>版本</u>"));
        // The version link appears only for network type 8 with versionEnabled set, and it is then
        // registered as a custom view next to the install button.
        if (adType == 8 && versionEnabled) {
            views.add(versionView);
            versionView.setVisibility(View.VISIBLE);
        } else {
            versionView.setVisibility(View.GONE);
        }
        views.add(installBtn);

        // The close view and the custom view list reach the ad as ExtraInfo; closeView may be null
        // here.
        CustomNativeAd.ExtraInfo.Builder builder = new CustomNativeAd.ExtraInfo.Builder()
                .setCloseView(closeView)
                .setCustomViewList(views);
        customNativeAd.setExtraInfo(builder.build());

        customNativeAd.getAdAppInfo();

        extraViews = new ArrayList<>();
        // For type 8 the install button stays out of mainViews, so it is registered only through
        // the custom view list.
        if (adType == 8) { //install button has been moved to extra
            extraViews.add(installBtn);
        } else {
            mainViews.add(installBtn);
        }

        // All fields and containers are reset, so nothing from a previously rendered ad remains
        // when the new ad lacks that field.
        titleView.setText("");
        descView.setText("");
        installBtn.setText("");
        fromView.setText("");
        contentImageArea.removeAllViews();
        mediaView.removeAllViews();
        logoView.setImageDrawable(null);
        // Fetched once before branching, and its presence decides between SDK media and custom
        // image or video content. On a view that has not been laid out yet, the width passed is 0.
        View adMediaView = customNativeAd.getAdMediaView(contentImageArea, contentImageArea.getWidth());

        customNativeAd.getAdType();
        customNativeAd.getNativeType();

        //native express ad
        if (customNativeAd.isNativeExpress()) {

            // Express ads draw their own content, so every custom field is hidden and only the
            // media view is shown.
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            installBtn.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            mediaView.setVisibility(View.GONE);

            if (closeView != null) {
                closeView.setVisibility(View.GONE);
            }

            // A view can have only one parent, so the media view is detached before it is added
            // here. Without a media view there is nothing to add.
            if (adMediaView != null && adMediaView.getParent() != null) {
                ((ViewGroup)adMediaView.getParent()).removeView(adMediaView);
            }
            versionArea.setVisibility(View.GONE);
            if (adMediaView != null) {
                contentImageArea.addView(adMediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Returns early, leaving mainViews with just the install button for types other than
            // 8, or empty for type 8.
            return;
        }

        // Visibility is restored because an earlier express render may have hidden these views.
        titleView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.VISIBLE);
        installBtn.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        mediaView.setVisibility(View.VISIBLE);
        versionArea.setVisibility(View.VISIBLE);
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }

        // IconView
        View iconView = customNativeAd.getAdIconView();
        ATNativeImageView iconImg = new ATNativeImageView(context);
        // When the SDK supplies no icon view, an image view loads the icon URL and is registered
        // as clickable; an SDK icon view is not added to mainViews.
        if (iconView == null) {
            mediaView.addView(iconImg);
            iconImg.setImage(customNativeAd.getIconImageUrl());
            mainViews.add(iconImg);
        } else {
            mediaView.addView(iconView);
        }
        //adChoiceView
        if (!TextUtils.isEmpty(customNativeAd.getAdChoiceIconUrl())) {
            logoView.setImage(customNativeAd.getAdChoiceIconUrl());
        }
        //main
        if (adMediaView != null) {
            if (adMediaView.getParent() != null) {
                ((ViewGroup)adMediaView.getParent()).removeView(adMediaView);
            }
            // The SDK media view fills the content area; of the media options, only the fallback
            // image is added to mainViews.
            contentImageArea.addView(adMediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Show custom view.
            if (!TextUtils.isEmpty(customNativeAd.getVideoUrl())) { //Video
                // A video URL takes priority over the main image.
                View videoView = createVideoView(context, customNativeAd.getVideoUrl());
                FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                videoParams.gravity = Gravity.CENTER;
                videoView.setLayoutParams(videoParams);
                contentImageArea.addView(videoView, videoParams);
            } else { //Image
                ATNativeImageView mainImage = new ATNativeImageView(context);
                mainImage.setImage(customNativeAd.getMainImageUrl());
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mainImage.setLayoutParams(imageParams);
                contentImageArea.addView(mainImage, imageParams);
                mainViews.add(mainImage);
            }
        }

        //title
        titleView.setText(customNativeAd.getTitle());
        //description
        descView.setText(customNativeAd.getDescriptionText());
        //cta
        if (!TextUtils.isEmpty(customNativeAd.getCallToActionText())) {
            // The call-to-action text sets the button's final visibility, overriding the earlier
            // VISIBLE.
            installBtn.setVisibility(View.VISIBLE);
            installBtn.setText(customNativeAd.getCallToActionText());
        } else {
            installBtn.setVisibility(View.GONE);
        }
        //adFrom
        if (!TextUtils.isEmpty(customNativeAd.getAdFrom())) {
            fromView.setText(customNativeAd.getAdFrom());
            fromView.setVisibility(View.VISIBLE);
        } else {
            fromView.setVisibility(View.GONE);
        }

        // Title and description are always registered last, after any icon, image or install
        // button.
        mainViews.add(titleView);
        mainViews.add(descView);
    }

    public List<View> getViews() {
        // Returns the same list the renderer keeps, which the next renderAdView clears and
        // refills.
        return mainViews;
    }
}
