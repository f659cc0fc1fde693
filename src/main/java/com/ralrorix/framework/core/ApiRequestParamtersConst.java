/*
 * Groups the web API's request parameter names as nested interfaces whose inheritance adds the
 * shared parameters. Every group reaches BASE for client_id. Groups for calls without a login add
 * client_secret, groups for logged-in calls add oauth_token and os_type, and paging groups add
 * count and page. A leaf interface therefore exposes every name its request needs, so
 * SEARCH_USERS.OAUTH_TOKEN and SEARCH_USERS.CLIENT_ID both resolve.
 */
package com.ralrorix.framework.core;

public interface ApiRequestParamtersConst {

    // Description: 所有api都需要的参数
    public interface BASE {
        public static final String CLIENT_ID = "client_id";
    }

    // Description: 没有登陆状态下的api需要这些参数
    public interface NO_LOGIN_STATUS_API extends BASE {
        public static final String CLIENT_SECRET = "client_secret";
    }

    // Description: 登陆过的用户状态下需要这些API
    public interface LOGIN_STATUS_API extends BASE {
        public static final String OAUTH_TOKEN = "oauth_token";
        public static final String OS_TYPE = "os_type"; // IOS=1, Android=2
    }

    // Description: 通用的获取数量页面参数
    public interface COUNT_PAGE extends LOGIN_STATUS_API {
        public static final String COUNT = "count";
        public static final String PAGE = "page";
    }

    // Description: 注册
    public interface SIGN_UP extends NO_LOGIN_STATUS_API {
        public static final String NAME = "name";
        public static final String PASSWORD = "password"; // 注意此处用户的password不是oauth的还是secret
    }

    // Description: 登录
    public interface SIGN_IN extends NO_LOGIN_STATUS_API {
        /**
         * Sign-in adds only this flag; client_id and client_secret come from the parent groups.
         */
        public static final String SINA_WEIBO = "sina_weibo"; // yes or no
    }

    // Description: 用来获取用户的Oauth access token的参数
    public interface ACCESS_TOKEN extends NO_LOGIN_STATUS_API {
        public static final String ACCOUNT_ID = "account_id";
        public static final String USER_ID = "user_id";
        /**
         * Shared by both token requests below, which each add the one field that picks the account
         * kind.
         */
        public static final String GRANT_TYPE = "grant_type";
    }

    // Description: 用来获取fansbook账号的Oauth access token的参数
    public interface FASNBOOK_ACCESS_TOKEN extends ACCESS_TOKEN {
        /**
         * Same string as SIGN_UP.PASSWORD, but the two live in separate interfaces, so each
         * request reads its own constant.
         */
        public static final String PASSWORD = "password";
    }

    // Description: 用来获取新浪微博的Oauth access token的参数
    public interface SINA_ACCESS_TOKEN extends ACCESS_TOKEN {
        /**
         * Same string as SIGN_IN.SINA_WEIBO, repeated so the token request group exposes it
         * without extending SIGN_IN.
         */
        public static final String SINA_WEIBO = "sina_weibo";
    }

    // Description: 用来更新密码
    public interface UPDATE_FANSBOOK_PASSWORD extends LOGIN_STATUS_API {
        public static final String PASSWORD = "password";
    }

    // Description: 搜索用户接口
    public interface SEARCH_USERS extends COUNT_PAGE {
        public static final String SINCE_ID = "since_id";// 搜索master用户开始的id
        public static final String DISTANCE = "distance";// 距离范围，例如(lng, lat, '-distance','distance')
        public static final String GENDER = "gender"; // 性别，F女，M男
        public static final String AGE_FROM = "age_from"; // 起始年龄约束
        public static final String AGE_TO = "age_to"; // 结束年龄约束,-1表示无约束
        public static final String IS_ONLINE = "is_online"; // 是否只搜索在线用户
        public static final String HAS_AVATAR = "has_avatar";// 是否有头像 1=>yes
    }

    // Description: 更新个人资料
    public interface PROFILE_UPDATE extends LOGIN_STATUS_API {
        public static final String NAME = "name";
        public static final String GENDER = "gender";
        public static final String BIRTHDAY = "birthday";
        public static final String INTRODUCTION = "introduction";
    }

    // Description: 发内容和图片的状态
    public interface STATUSES_UPLOAD extends LOGIN_STATUS_API {
        public static final String TEXT = "text";
        public static final String PHOTO = "photo";
    }

    // Description: 获取某个照片
    public interface PHOTOS_SHOW extends LOGIN_STATUS_API {
        /**
         * Sent under the key "id", not "photo_id".
         */
        public static final String PHOTO_ID = "id";
    }

    // Description: 获取照片列表的参数
    public interface PHOTOS extends COUNT_PAGE {
        /**
         * Through COUNT_PAGE, a photo list request also carries count, page, oauth_token, os_type
         * and client_id.
         */
        public static final String USER_ID = "user_id";
    }

    // Description: 获取评论列表的参数
    public interface COMMENTS extends COUNT_PAGE {
        public static final String TYPE = "type";
        public static final String SOURCE_ID = "source_id";
    }

    // Description: 发表评论
    public interface COMMENTS_CREATE extends COMMENTS {
        /**
         * Because this extends COMMENTS, posting a comment also inherits type, source_id, count
         * and page.
         */
        public static final String TEXT = "text";
    }

    public interface NOTIFICATIONS_DESTROY extends LOGIN_STATUS_API {
        public static final String ID = "id"; // ids, 对应于GET
    }

    /**
     * Adds no names; it exposes exactly the PHOTOS set, such as USER_ID plus the paging keys.
     */
    public interface COUNTS_POINTS extends PHOTOS {

    }

    // Description: 更新地理位置
    // Parameter lat, lng
    public interface USERS_UPDATE_LOCATION extends LOGIN_STATUS_API {
        public static final String LAT = "lat";
        public static final String LNG = "lng";
    }

    // Description: 发送私信
    public interface MESSAGES_SEND extends LOGIN_STATUS_API {
        public static final String RECEIVER_ID = "receiver_id"; // 接收者id
    }

    public interface MESSAGES_SEND_TEXT extends MESSAGES_SEND {
        /**
         * The receiver_id comes from MESSAGES_SEND, so a text message carries both.
         */
        public static final String TEXT = "text"; // 私信文本内容
    }

    public interface MESSAGES_DESTROY extends LOGIN_STATUS_API {
        public static final String ID = "id";
        public static final String WITH_USER_ID = "with_user_id";
    }

    // Description: 获取两个用户之间相互的喜欢关系
    public interface FRIENDSHIPS_SHOW extends LOGIN_STATUS_API {
        public static final String FROM_USER_ID = "from_user_id";
        public static final String TO_USER_ID = "to_user_id";
    }

    public interface GIFTS extends COUNT_PAGE {
        /**
         * Inherits count and page, so gift lists are paged like the other COUNT_PAGE groups.
         */
        public static final String CATEGORY_ID = "category_id"; // 分类id
    }

    // Description: 获取资源
    public interface AIP_RESOURCE extends COMMENTS {
        /**
         * Extends COMMENTS, so a resource request inherits type, source_id and the paging keys
         * along with category.
         */
        public static final String CATEGORY = "category"; // 分类
    }
}
