/*
 * Holds compile-time string constants shared across the app: page addresses for the agreement,
 * privacy, about and task-detail pages, event keys passed to click and login tracking, and the
 * REST base address together with the relative path segments of its endpoints. Because every
 * member is a const val in an object, each value is inlined where it is used, so a changed value
 * only reaches callers when they are rebuilt.
 */
package app.api

object AppConstants {
    const val appVersionUpdate = "appVersionUpdate"
    const val getChannelAb = "getChannelAb"
    const val USER_AGREEMENT_URL = "https://static.app.example/web/agreement/user.html"
    const val PRIVACY_POLICY_URL = "https://static.app.example/web/agreement/privacy.html"
    const val ABOUT_URL = "https://static.app.example/web/app/about.html"
    /**
     * Ends with an open id query parameter, so a task id has to be concatenated onto this string
     * to form a complete page address.
     */
    const val Task_Detail_Url="https://static.app.example/web/app/detail.html?id="
    const val loginFastClickEvent = "login_fast_click_event"
    const val loginClickEvent = "login_click_event"
    //首页列表点击统计
    const val homeClickListEvent = "home_click_list_event"
    //关注点击统计
    const val homeClickFollowEvent = "home_click_follow_event"
    //转发点击统计
    const val homeClickForwardEvent = "home_click_forward_event"
    const val homeForwardWeChatFriend = "home_forward_wechat_friend"
    const val homeForwardWeChatMoments = "home_forward_wechat_moments"
    const val homeForwardQqFriend = "home_forward_qq_friend"
    //分类选择统计
    const val homeClickCategoryEvent = "home_click_category_event"
    // 搜索框点击统计
    const val homeClickSearchEvent = "home_click_search_event"
    // 广场轮播点击统计
    const val squareClickBannerEvent = "square_click_banner_event"
    // 广场列表点击统计
    const val squareClickListEvent = "square_click_list_event"
    // 搜索热门点击统计
    const val searchHotClickEvent = "search_hot_click_event"
    const val searchDetailsClickEvent = "search_details_click_event"
    //退出登录事件
    const val myLogoutEvent = "my_logout_event"
    //修改昵称事件
    const val myModifyNicknameEvent = "my_modify_nickname_event"
    //更换头像事件
    const val myChangeAvatarEvent = "my_change_avatar_event"
    //跳转登录事件
    const val myJumpLoginEvent = "my_jump_login_event"
    //跳转登录完成事件
    const val myJumpCompleteLoginEvent = "my_jump_complete_login_event"

    const val detailsJumpLoginEvent = "details_jump_login_event"
    const val detailsJumpLoginCompleteEvent = "details_jump_login_complete_event"
    /**
     * Ends with a slash, while none of the path constants below starts with one, so joining the
     * base and a path gives exactly one separator between them; adding a leading slash to a path
     * would change the resulting address.
     */
    const val API_BASE_URL = "https://appi.app.example/api/v1/"
    const val ACTIVATE_PATH = "activate"
    /**
     * String template resolved at compile time to "activate/copy", so renaming or changing
     * ACTIVATE_PATH changes this path as well.
     */
    const val ACTIVATE_COPY_PATH = "$ACTIVATE_PATH/copy"
    const val COPY_PATH = "copy"
    const val LOGIN_SMS_PATH = "loginSms"
    const val LOGIN_PATH = "login"
    const val FLASH_LOGIN_PATH = "flashLogin"
    const val USERS_PATH = "users"
    /**
     * The value is loginOut, which differs from the constant's name; it is the literal segment
     * used, not a derived one.
     */
    const val LOGOUT_PATH = "loginOut"
    const val OPINION_QUESTIONS_PATH = "opinions/questions"
    const val OPINION_SUBMIT_PATH = "opinions/submit"
    const val STS_TOKEN_PATH = "stsToken"
    const val CATEGORIES_PATH = "categorys"
    const val TASKS_PATH = "tasks"
    const val FOLLOW_PATH = "follow"
    const val CONTACT_PATH = "contact"
    const val FORWARD_PATH = "forward"
    const val SQUARES_PATH = "squares"
    const val BANNERS_PATH = "banners"
    const val SLIDE_PATH = "slide"
    const val SEARCH_HOT_PATH = "search/hot"
    const val SEARCH_PATH = "search"
    const val ACTION_PATH = "action"
    const val CANCEL_PATH = "cancel"
    const val MY_JOIN_PATH = "myJoin"
    const val detailsCopyButtonEvent = "details_copy_button_event"
    const val taskLogEvent = "task_log_event"
    const val MY_FOLLOW_PATH = "myFollow"
}
