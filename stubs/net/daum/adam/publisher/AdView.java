// Stand-in for Daum AdAM's AdView (an ad service, which is not rebuilt here): an empty view that
// loads nothing and, once it is on screen, reports the load as failed to its OnAdFailedListener.
package net.daum.adam.publisher;

import android.content.Context;
import android.widget.FrameLayout;

import net.daum.adam.publisher.impl.AdError;

/**
 * Every listener except the failure one is dropped, and so is every setting, so OnAdFailed is the
 * only callback that fires, once per view on its first attach, where a real ad view requests ads
 * instead.
 */
public class AdView extends FrameLayout {
    public enum AnimationType {
        FLIP_HORIZONTAL
    }

    public interface OnAdClickedListener {
        void OnAdClicked();
    }

    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String errorMessage);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(String url);
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }

    private OnAdFailedListener mOnAdFailedListener;
    private boolean mReported = false;

    public AdView(Context context) {
        super(context);
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        mOnAdFailedListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
    }

    public void setClientId(String clientId) {
    }

    public void setRequestInterval(int seconds) {
    }

    public void setAnimationType(AnimationType type) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mReported) {
            mReported = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnAdFailedListener != null) {
                        mOnAdFailedListener.OnAdFailed(AdError.NO_AD, "no ad to show");
                    }
                }
            });
        }
    }
}
