/*
 * Names each share destination a ShareInfo can target, social platforms plus the local photo
 * album.
 */
package com.misarel.hei.adapter.constants;

public enum  ShareType {
    WeChatFriends,
    WeChatMoments,
    QQFriends,
    QZone,
    SinaWeibo,
    Facebook,
    Messager,
    Instagram,
    Twitter,
    Alipay,
    Tiktok,
    WhatsAPP,
    PhotoAlbum,
    LinkedIn,
    Taptap,
    DouYin,
}
