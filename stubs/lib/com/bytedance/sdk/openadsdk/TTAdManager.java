// Stand-in for the Pangle ad SDK (not rebuilt): creates ad loaders that serve a blank splash ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new BlankAdNative(context);
    }

    private static final class BlankAdNative implements TTAdNative {
        private final Context context;

        BlankAdNative(Context context) {
            this.context = context;
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
            final TTSplashAd ad = new BlankSplashAd(new View(context));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashAdLoad(ad);
                }
            });
        }
    }

    private static final class BlankSplashAd implements TTSplashAd {
        private static final int INTERACTION_TYPE_BROWSER = 2;
        private static final long SHOW_DURATION_MS = 3000L;

        private final View view;

        BlankSplashAd(View view) {
            this.view = view;
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(final AdInteractionListener listener) {
            if (listener == null) {
                return;
            }
            // onAdClicked and onAdSkip never fire here; the SDK calls them on a tap or a skip.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onAdTimeOver();
                }
            }, SHOW_DURATION_MS);
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_TYPE_BROWSER;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // The blank ad is never a download ad, so the listener is not called.
        }
    }
}
