/*
 * Declares one web API as a Retrofit interface, from which Retrofit builds the client. Each
 * suspend function sends one request and returns the body converted into its Tcl response type. On
 * a non-2xx status it throws instead of returning. Account-scoped calls are form-encoded POSTs
 * that repeat the same account, model, deviceId, ts and secret fields. The catalogue calls near
 * the end are plain GETs keyed only by path segments and carry no account data. Optional fields
 * that default to null, such as captcha, captchaId and mode, are left out of the form body by
 * Retrofit when null, and X-App-Version carries its default string unless the caller passes
 * another.
 */
package tw.zallevia.voler.protocols

import org.json.JSONArray
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TCL Protocol Service
 */
interface TclProtocolService {

    // --- AUTHORIZATION ---

    /**
     * Sign Up
     */
    @FormUrlEncoded
    @POST("sign-up/android")
    suspend fun signUp(
        @Field("email") email: String,
        @Field("password") password: String
    ): TclSignUpApiResponse

    /**
     * Import sites from official library
     * User provides official account credentials to sync their sites.
     */
    @FormUrlEncoded
    @POST("import-official/android")
    suspend fun importSitesFromOfficial(
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String,
        @Field("officialAccountId") officialAccountId: String,
        @Field("officialPassword") officialPassword: String
    ): TclSiteCredentialResponse

    /**
     * Sign in to local library
     * User provides local library (siteId + siteAccountId + sitePassword) credentials.
     */
    @FormUrlEncoded
    @POST("sign-in/library/android")
    suspend fun signInLibrary(
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("sitePassword") sitePassword: String,
        @Field("silent") silent: Boolean = false,
        @Field("captcha") captcha: String? = null,
        @Field("captchaId") captchaId: String? = null,
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclLibrarySignInApiResponse

    /**
     * Sign in with local account
     * User provides account ID and password for an existing local account.
     */
    @FormUrlEncoded
    @POST("sign-in/local/android")
    suspend fun signInLocal(
        @Field("id") id: String,
        @Field("password") password: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("silent") silent: Boolean = false,
        @Field("captcha") captcha: String? = null,
        @Field("captchaId") captchaId: String? = null,
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclAuthorizationApiResponse

    /**
     * Activate with an id and an activation code.
     */
    @GET("activate/android")
    suspend fun activate(
        @Query("id") id: String,
        @Query("code") code: String
    ): TclAuthorizationApiResponse

    /**
     * Sign in with Google
     */
    @FormUrlEncoded
    @POST("sign-in/google/android")
    suspend fun signInGoogle(
        @Field("token") token: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclAuthorizationApiResponse

    /**
     * Sign in with Facebook
     */
    @FormUrlEncoded
    @POST("sign-in/facebook/android")
    suspend fun signInFacebook(
        @Field("token") token: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclAuthorizationApiResponse

    /**
     * Sign in with Apple
     */
    @FormUrlEncoded
    @POST("sign-in/apple/android")
    suspend fun signInApple(
        @Field("name") name: String,
        @Field("code") code: String,
        @Field("token") token: String,
        @Field("verifier") verifier: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclAuthorizationApiResponse

    /**
     * Open Digital Book
     */
    @FormUrlEncoded
    @POST("open-book/android")
    suspend fun openBook(
        @Field("account") accountId: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("bookId") bookId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclOpenBookApiResponse

    // --- USER SETTINGS ---

    /**
     * Get all the account bindings
     */
    @FormUrlEncoded
    @POST("get-binding/android")
    suspend fun getBinding(
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclGetBindingApiResponse

    /**
     * Sends exactly the same five form fields as getBinding and declares the same
     * TclGetBindingApiResponse return type; only the path differs, so callers handle both results
     * with one type and can switch between the two endpoints without other changes.
     */
    @FormUrlEncoded
    @POST("get-binding-with-point-info/android")
    suspend fun getBindingWithPointInfo(
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclGetBindingApiResponse

    /**
     * Add a site credential binding
     */
    @FormUrlEncoded
    @POST("add-binding/android")
    suspend fun addBinding(
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("sitePassword") sitePassword: String,
        @Field("silent") silent: Boolean = false,
        @Field("captcha") captcha: String? = null,
        @Field("captchaId") captchaId: String? = null,
        @Field("mode") mode: String? = null,
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclSiteCredentialResponse

    /**
     * Add a site credential binding by domain
     */
    @FormUrlEncoded
    @POST("add-binding-domain/android")
    suspend fun addBindingByDomain(
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String,
        @Field("domain") domain: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("sitePassword") sitePassword: String,
        @Field("silent") silent: Boolean = false,
        @Field("captcha") captcha: String? = null,
        @Field("captchaId") captchaId: String? = null,
        @Field("mode") mode: String? = null,
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclSiteCredentialResponse

    // --- BOOK ---

    /**
     * Get Renting/Rented/Reserved Books
     */
    @FormUrlEncoded
    @POST("renting-list/android")
    suspend fun getRentingList(
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclRentingListApiResponse

    /**
     * Instant rental
     */
    @FormUrlEncoded
    @POST("scan-instant-rental/android")
    suspend fun instantRental(
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String,
        @Field("siteId") siteId: String,
        @Field("host") host: String,
        @Field("bookId") bookId: String,
        @Field("ticket") ticket: String
    ): TclSiteCredentialResponse

    /**
     * Prepare for rental
     */
    @FormUrlEncoded
    @POST("prepare-rent/android")
    suspend fun prepareToRent(
        @Field("account") accountId: String,
        @Field("token") token: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("bookId") bookId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclPrepareRentApiResponse

    /**
     * Rent a book
     */
    @FormUrlEncoded
    @POST("rent/android")
    suspend fun rentBook(
        @Field("account") accountId: String,
        @Field("token") token: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("bookId") bookId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclRentBookApiResponse

    /**
     * Return a book
     */
    @FormUrlEncoded
    @POST("return-book/android")
    suspend fun returnBook(
        @Field("account") accountId: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("bookId") bookId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclReturnBookApiResponse

    /**
     * Get Renting/Rented/Reserved Books History
     */
    @FormUrlEncoded
    @POST("rental-history/android/{amount}/{page}")
    suspend fun getRentingHistory(
        @Path("amount") amount: Int,
        @Path("page") page: Int,
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclRentalHistoryApiResponse

    /**
     * Adding to My Digital Library
     */
    @FormUrlEncoded
    @POST("add-collection/android")
    suspend fun addCollection(
        @Field("account") accountId: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("bookId") bookId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclToggleCollectionApiResponse

    /**
     * Removing From My Digital Library
     */
    @FormUrlEncoded
    @POST("remove-collection/android")
    suspend fun removeCollection(
        @Field("account") accountId: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("bookId") bookId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclToggleCollectionApiResponse

    /**
     * Get My Digital Library
     */
    @FormUrlEncoded
    @POST("collection/android/{amount}/{page}")
    suspend fun getCollection(
        @Path("amount") amount: Int,
        @Path("page") page: Int,
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclCollectionApiResponse

    /**
     * Get Authorization for Book Reading
     */
    @FormUrlEncoded
    @POST("book-key/android")
    suspend fun getBookKey(
        @Field("account") accountId: String,
        @Field("siteId") siteId: String,
        @Field("siteAccountId") siteAccountId: String,
        @Field("bookId") bookId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclBookKeyApiResponse

    /**
     * Get Detail of a Book in a Site
     */
    @FormUrlEncoded
    @POST("book/android/{siteId}/{bookId}")
    suspend fun getBook(
        @Path("siteId") siteId: String,
        @Path("bookId") bookId: String,
        @Field("account") accountId: String,
        @Field("model") model: String,
        @Field("deviceId") deviceId: String,
        @Field("ts") timestamp: Long,
        @Field("secret") secret: String
    ): TclBookApiResponse

    // --- SYNC ---

    /**
     * Sync logs with server
     */
    @FormUrlEncoded
    @POST("sync/android")
    suspend fun sync(
        @Field("accountId") accountId: String,
        @Field("logs") logs: JSONArray
    ): TclSyncResponse

    /**
     * Report reading logs to server
     */
    @FormUrlEncoded
    @POST("reading-logs/android")
    suspend fun sendReadingLogs(
        @Field("logs") logs: JSONArray
    ): TclReadingLogsResponse

    // --- DIGITAL MALL ---

    @GET("search/android/{siteId}/{scope}/{amount}/{page}")
    suspend fun search(
        @Path("siteId") siteId: String,
        @Path("scope") scope: String,
        @Path("amount") amount: Int,
        @Path("page") page: Int,
        @Query("q") q: String,
        @Query("facet") facet: String?,
        @Query("sort") sort: String,
        @Query("order") order: String,
        @Query("include") include: String? = null
    ): TclSearchApiResponse

    /**
     * Takes no arguments and adds no account or site data of its own to the request; getThemeBooks
     * below takes a theme id as an Int path segment.
     */
    @GET("exhibition-themes/android")
    suspend fun getExhibitionThemes(): TclExhibitionThemesApiResponse

    /**
     * Retrofit writes the Int into the path with toString, so themeId 12 requests
     * theme-books/android/12 relative to the base URL. The call has no amount or page segments, so
     * it has no way to ask for a slice of the list.
     */
    @GET("theme-books/android/{themeId}")
    suspend fun getThemeBooks(
        @Path("themeId") themeId: Int
    ): TclThemeBooksApiResponse

    /**
     * All three segments are Strings that Retrofit URL-encodes before inserting them. A value
     * containing a slash therefore becomes %2F inside one segment rather than adding a path level.
     * For example, siteId "s1", type "t" and periodicity "p" request popular/android/s1/t/p.
     */
    @GET("popular/android/{siteId}/{type}/{periodicity}")
    suspend fun getPopular(
        @Path("siteId") siteId: String,
        @Path("type") type: String,
        @Path("periodicity") periodicity: String
    ): TclPopularApiResponse

    /**
     * Shaped like getPopular without the periodicity segment; with no amount or page, the request
     * cannot ask for a particular slice of the list.
     */
    @GET("new-arrival/android/{siteId}/{type}")
    suspend fun getNewArrival(
        @Path("siteId") siteId: String,
        @Path("type") type: String
    ): TclNewArrivalApiResponse

    /**
     * Paged with amount and page in the path, in that order: choiceId 3, amount 20 and page 2
     * request choice-books/android/3/20/2. Because all three parameters are Int, swapping
     * arguments still compiles and silently requests a different slice or choice.
     */
    @GET("choice-books/android/{choiceId}/{amount}/{page}")
    suspend fun getChoiceBooks(
        @Path("choiceId") choiceId: Int,
        @Path("amount") amount: Int,
        @Path("page") page: Int
    ): TclChoiceBooksApiResponse

    /**
     * Like getExhibitionThemes, a parameterless GET with no site segment; getCreatorBooks below
     * needs both a siteId and a String authorId.
     */
    @GET("creators/android")
    suspend fun getCreators(): TclCreatorsApiResponse

    /**
     * authorId is a String here, while publisherId in getPublisherBooks is an Int, so an author id
     * passes through as text and is URL-encoded like siteId. This call has no paging segments.
     */
    @GET("creator-books/android/{siteId}/{authorId}")
    suspend fun getCreatorBooks(
        @Path("siteId") siteId: String,
        @Path("authorId") authorId: String
    ): TclCreatorBooksApiResponse

    /**
     * Only the site id varies, URL-encoded into the single path segment, and no account data or
     * form body is sent.
     */
    @GET("banners/android/{siteId}")
    suspend fun getBanners(
        @Path("siteId") siteId: String
    ): TclBannersApiResponse

    /**
     * Fetches one site's categories; getCategoryBooks takes categoryId as a String path segment,
     * so an id is passed as text whatever form it has in the response type.
     */
    @GET("categories/android/{siteId}")
    suspend fun getCategories(
        @Path("siteId") siteId: String
    ): TclCategoriesApiResponse

    /**
     * Four path segments in fixed order: siteId "s1", categoryId "c9", amount 30 and page 1
     * request category-books/android/s1/c9/30/1. amount and page are both Int, so swapping them
     * compiles but asks for a different slice.
     */
    @GET("category-books/android/{siteId}/{categoryId}/{amount}/{page}")
    suspend fun getCategoryBooks(
        @Path("siteId") siteId: String,
        @Path("categoryId") categoryId: String,
        @Path("amount") amount: Int,
        @Path("page") page: Int
    ): TclCategoryBooksApiResponse

    /**
     * Like getExhibitionThemes and getCreators, it takes no arguments at all, neither a site id
     * nor paging values, so one request returns whatever the endpoint serves in a single response.
     */
    @GET("chateaux-all/android")
    suspend fun getChateaux(): TclChateauxApiResponse

    /**
     * series is a String segment, so Retrofit percent-encodes characters such as spaces before
     * sending. With siteId "s1", a series "A B", amount 10 and page 1, the request goes to
     * series-books/android/s1/A%20B/10/1.
     */
    @GET("series-books/android/{siteId}/{series}/{amount}/{page}")
    suspend fun getSeriesBooks(
        @Path("siteId") siteId: String,
        @Path("series") series: String,
        @Path("amount") amount: Int,
        @Path("page") page: Int
    ): TclSeriesBooksApiResponse

    /**
     * Same shape as getCategoryBooks except that publisherId is an Int written with toString:
     * siteId "s1", publisherId 42, amount 10 and page 3 request
     * publisher-books/android/s1/42/10/3.
     */
    @GET("publisher-books/android/{siteId}/{publisherId}/{amount}/{page}")
    suspend fun getPublisherBooks(
        @Path("siteId") siteId: String,
        @Path("publisherId") publisherId: Int,
        @Path("amount") amount: Int,
        @Path("page") page: Int
    ): TclPublisherBooksApiResponse

    /**
     * Lists one site's news. getNewsBody uses the same news/android/{siteId} prefix with an extra
     * Int newsId segment to fetch a single item.
     */
    @GET("news/android/{siteId}")
    suspend fun getNews(
        @Path("siteId") siteId: String
    ): TclNewsApiResponse

    /**
     * The one extra path segment is all that tells the two news calls apart: siteId "s1" with
     * newsId 5 requests news/android/s1/5, while getNews stops at news/android/s1.
     */
    @GET("news/android/{siteId}/{newsId}")
    suspend fun getNewsBody(
        @Path("siteId") siteId: String,
        @Path("newsId") newsId: Int
    ): TclNewsBodyApiResponse
}
