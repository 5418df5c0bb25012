// STAND-IN for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK, not served here): the share
// platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE
}
