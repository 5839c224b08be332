/*
 * Describes the company data service's endpoints as Retrofit suspend calls and builds them on
 * demand. CompanyApiService serves the account and the paged company lists, while
 * EnterpriseApiService serves one company's sections and actions, keyed by aaaid. NetworkApi keeps
 * one instance of each, built from baseUrl with a Gson converter, and drops both when baseUrl
 * changes so the next call rebuilds them. Callers such as SearchViewModel reach them through
 * companyApi() and pass AppBridge.userToken() as the token.
 */
package com.pelrofen.module_oscompanydata.app.network

import com.pelrofen.module_oscompanydata.data.model.bean.OcdVipInfo
import com.pelrofen.module_oscompanydata.data.model.bean.SearchItemBean
import com.pelrofen.module_oscompanydata.data.model.bean.UserAccountInfo
import com.pelrofen.module_oscompanydata.data.model.response.ApiResponse
import com.pelrofen.module_oscompanydata.data.model.response.CollectionsResponse
import com.pelrofen.module_oscompanydata.data.model.response.FootprintsResponse
import com.pelrofen.module_oscompanydata.data.model.response.PageResponse
import com.pelrofen.module_oscompanydata.data.model.response.SearchResponse
import com.pelrofen.module_oscompanydata.data.model.response.UnlockResponse
import com.pelrofen.module_oscompanydata.data.model.bean.CollectStatusBean
import com.pelrofen.module_oscompanydata.data.model.bean.FinancialBean
import com.pelrofen.module_oscompanydata.data.model.bean.ManagerBean
import com.pelrofen.module_oscompanydata.data.model.bean.OverviewBean
import com.pelrofen.module_oscompanydata.data.model.bean.ShareHolderBean
import com.pelrofen.module_oscompanydata.data.model.response.ExportDataTaskResponse
import com.pelrofen.module_oscompanydata.data.model.response.UnlockStatusResponse
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The company data service: the signed-in user's account and company lists. Each call sends the
 * host account's token and answers in the {code, msg, data} envelope of ApiResponse.
 */
interface CompanyApiService {
    /**
     * The quotas and subscription that AccountObserver copies into UserPrivilegeManager.
     */
    @GET("user/account")
    suspend fun getUserAccountInfo(@Header("token") token: String): ApiResponse<UserAccountInfo>

    /**
     * Unlocked companies in the order named by sort; page and page_size pick the slice, and
     * has_more in the PageResponse tells whether another page exists.
     */
    @GET("company/unlocked")
    suspend fun getUnlockCompanies(
        @Header("token") token: String,
        @Query("sort") sort: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<PageResponse<UnlockResponse>>

    /**
     * Collected companies with the given collection tag, paged like the unlocked list.
     */
    @GET("company/collected")
    suspend fun getCollectCompanies(
        @Header("token") token: String,
        @Query("tag") tag: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<PageResponse<CollectionsResponse>>

    /**
     * Viewed companies, sorted and paged like the unlocked list.
     */
    @GET("company/footprints")
    suspend fun getFootprintCompanies(
        @Header("token") token: String,
        @Query("sort") sort: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<PageResponse<FootprintsResponse>>

    /**
     * type chooses native (1) or global (2) companies; the answer is a SearchResponse with the
     * overall total rather than a PageResponse with has_more.
     */
    @GET("company/search")
    suspend fun searchCompanies(
        @Header("token") token: String,
        @Query("type") type: Int,
        @Query("keyword") keyword: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<SearchResponse>

    /**
     * Recommended companies as SearchItemBean rows, paged with no sort parameter.
     */
    @GET("company/recommend")
    suspend fun getRecommendCompanies(
        @Header("token") token: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<PageResponse<SearchItemBean>>
}

/** One company's detail sections and the user's unlock, collect and report actions on it. */
interface EnterpriseApiService {
    /**
     * Each enterprise call names the company by the aaaid of its Enterprise row; this one returns
     * the registration names.
     */
    @GET("enterprise/overview")
    suspend fun getOverview(@Header("token") token: String, @Query("aaaid") aaaid: String): ApiResponse<OverviewBean>

    @GET("enterprise/shareholder")
    suspend fun getShareholder(@Header("token") token: String, @Query("aaaid") aaaid: String): ApiResponse<ArrayList<ShareHolderBean>>

    @GET("enterprise/financial")
    suspend fun getFinancial(@Header("token") token: String, @Query("aaaid") aaaid: String): ApiResponse<FinancialBean>

    @GET("enterprise/manager")
    suspend fun getManager(@Header("token") token: String, @Query("aaaid") aaaid: String): ApiResponse<ArrayList<ManagerBean>>

    /**
     * Whether the user collected the company and under which tags.
     */
    @GET("enterprise/collect_status")
    suspend fun getCollectStatus(@Header("token") token: String, @Query("aaaid") aaaid: String): ApiResponse<CollectStatusBean>

    @GET("enterprise/unlock_status")
    suspend fun getUnlockStatus(@Header("token") token: String, @Query("aaaid") aaaid: String): ApiResponse<UnlockStatusResponse>

    /**
     * Unlock, collect and cancel send their fields in a request body and return no usable data, so
     * only code and msg of the ApiResponse matter to the caller.
     */
    @POST("enterprise/unlock")
    suspend fun unlock(@Header("token") token: String, @Body body: RequestBody): ApiResponse<Any?>

    @POST("enterprise/collect")
    suspend fun collect(@Header("token") token: String, @Body body: RequestBody): ApiResponse<Any?>

    @POST("enterprise/cancel_collect")
    suspend fun cancelCollect(@Header("token") token: String, @Body body: RequestBody): ApiResponse<Any?>

    /**
     * Starts a report export: from names the asking page as a query, client-info travels as a
     * header, and the answer holds only the task id.
     */
    @POST("enterprise/export_report")
    suspend fun exportCompanyReport(
        @Header("token") token: String,
        @Query("from") from: String,
        @Header("client-info") clientInfo: String,
        @Body body: RequestBody
    ): ApiResponse<ExportDataTaskResponse>
}

/** Where the company data service answers; a setting, so a test can point it at this machine. */
object NetworkApi {
    @JvmStatic
    var baseUrl = "https://ocd.bizapp.example/api/"
        set(value) {
            field = value
            // Clearing both cached services makes the next company() or enterprise() call build a
            // Retrofit on the new URL; without this, they would keep the old one.
            companyService = null
            enterpriseService = null
        }

    /**
     * Built lazily by company() and enterprise(); null until the first call or after a baseUrl
     * change.
     */
    private var companyService: CompanyApiService? = null
    private var enterpriseService: EnterpriseApiService? = null

    /**
     * A fresh Retrofit with Gson parsing the JSON into ApiResponse; each service built gets its
     * own.
     */
    private fun retrofit() = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create()).build()

    /**
     * Returns the cached service, or creates one and stores it through also so later calls reuse
     * it.
     */
    fun company(): CompanyApiService =
        companyService ?: retrofit().create(CompanyApiService::class.java).also { companyService = it }

    fun enterprise(): EnterpriseApiService =
        enterpriseService ?: retrofit().create(EnterpriseApiService::class.java).also { enterpriseService = it }
}

/**
 * Short names for call sites; each asks NetworkApi for the current service, so a changed baseUrl
 * reaches them too.
 */
fun companyApi(): CompanyApiService = NetworkApi.company()

fun enterpriseApi(): EnterpriseApiService = NetworkApi.enterprise()
