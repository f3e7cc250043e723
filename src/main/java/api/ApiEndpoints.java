/*
 * Holds the server base address, the signing key and the relative request paths that UrlProvider
 * combines into request URLs.
 */
package api;

public class ApiEndpoints {
    /**
     * Not final: UrlProvider copies this value into its own static field when that class
     * initializes, so later writes here do not change built URLs, while UrlProvider.setBaseUrl
     * does.
     */
    public static String baseUrl = "https://apis.sdk.example";
    /**
     * Passed with each request path to KeyProvider.sign when UrlProvider builds a URL.
     */
    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    /**
     * Paths carry no leading slash because UrlProvider inserts the separator between the base and
     * the signed path.
     */
    public static final String INIT_INDEX_PATH = "gatinit/index";
    public static final String PRE_INIT_PATH = "gatinit/pre";
    public static final String VISITOR_REG_PATH = "yk/visiterreg";
    public static final String VISITOR_BIND_PATH = "bind/visiter";
    public static final String LOGIN_REG_PATH = "self/loginreg";
    public static final String ORDER_MBUY_PATH = "order/mbuy";
    public static final String ORDER_SBUY_PATH = "order/sbuy";
    public static final String ORDER_SEARCH_PATH = "order/search";
    public static final String USER_REG_PATH = "user/reg";
    public static final String USER_LOGIN_PATH = "user/login";
    public static final String USER_MODIFY_PWD_PATH = "user/modifyupwd";
    public static final String GAME_EVENT_PATH = "game/event";
    public static final String GAME_STATISTICS_PATH = "game/thridstatistics";
    public static final String BINIT_INDEX_PATH = "binit/index";
    public static final String GOOGLE_ANSWER_PATH = "answer/index/google";
}
