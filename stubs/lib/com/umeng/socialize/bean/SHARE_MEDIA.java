// Stand-in for Umeng's SHARE_MEDIA (the Umeng SDK is served by no registry): the share targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's enum also lists many other platforms, such as SINA and QZONE.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
